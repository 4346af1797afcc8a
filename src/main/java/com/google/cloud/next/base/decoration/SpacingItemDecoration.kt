/*
 * Adds inset spacing around each RecyclerView item and draws a divider after every item but the
 * last along the scroll axis. The orientation decides both where getItemOffsets reserves the
 * divider's intrinsic size and which draw routine onDraw runs, so space and drawing stay in step.
 * Insets from setInsets are shared by both paths, so changing them moves space and divider
 * together.
 */
package com.google.cloud.next.base.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

/**
 * An item decoration for the [RecyclerView] that adds inset spacing around items and draws a
 * divider between them.
 */
class SpacingItemDecoration(
    private val context: Context,
    orientation: Int
) : RecyclerView.ItemDecoration() {
  /**
   * Reused scratch rectangle for each child's decorated bounds, so drawing allocates nothing per
   * item.
   */
  private val tempRect: Rect = Rect()
  private var top: Int = 0
  private var left: Int = 0
  private var right: Int = 0
  private var bottom: Int = 0
  private var orientation: Int = 0

  init {
    setOrientation(orientation)
  }

  private val divider: Drawable = context.getDrawable(R.drawable.list_divider_spacing)!!

  fun setOrientation(orientation: Int) {
    // Only the two LinearLayoutManager constants are accepted; anything else throws and leaves the
    // previous orientation in place.
    if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
      throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
    }
    this.orientation = orientation
  }

  fun setInsets(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    this.left = left
    this.top = top
    this.right = right
    this.bottom = bottom
  }

  override fun onDraw(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
    if (recyclerView.layoutManager == null) return
    if (orientation == LinearLayoutManager.VERTICAL) {
      drawHorizontalDividers(canvas, recyclerView)
    } else {
      drawVerticalDividers(canvas, recyclerView)
    }
  }

  override fun getItemOffsets(outRect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
    if (orientation == LinearLayoutManager.VERTICAL) {
      // Vertical lists reserve the divider's height below each item on top of the bottom inset;
      // for example, a bottom inset of 8 and a 2px divider give 10px.
      outRect.set(left, top, right, bottom + divider.intrinsicHeight)
    } else {
      outRect.set(left, top, right + divider.intrinsicWidth, bottom)
    }
  }

  private fun drawVerticalDividers(canvas: Canvas, view: RecyclerView) {
    canvas.save()
    val top: Int
    val bottom: Int
    // When the list clips to its padding, dividers are clipped to the padded area, and the save
    // and restore calls undo that clip afterwards.
    if (view.clipToPadding) {
      top = view.paddingTop
      bottom = view.height - view.paddingBottom
      canvas.clipRect(view.paddingLeft, top, view.width - view.paddingRight, bottom)
    } else {
      top = 0
      bottom = view.height
    }
    val childCount = view.childCount - 1
    for (i in 0 until childCount) {
      val child = view.getChildAt(i)
      view.layoutManager!!.getDecoratedBoundsWithMargins(child, tempRect)
      val right = tempRect.right + Math.round(child.translationX)
      val left = right - divider.intrinsicWidth
      divider.setBounds(left + this.left, this.top + top, right + this.right, this.bottom + bottom)
      divider.draw(canvas)
    }
    canvas.restore()
  }

  private fun drawHorizontalDividers(canvas: Canvas, view: RecyclerView) {
    canvas.save()
    val start: Int
    val end: Int
    if (view.clipToPadding) {
      start = view.paddingLeft
      end = view.width - view.paddingRight
      canvas.clipRect(start, view.paddingTop, end, view.height - view.paddingBottom)
    } else {
      start = 0
      end = view.width
    }
    // Stopping one short of the child count leaves the last laid-out child without a divider.
    val childCount = view.childCount - 1
    for (i in 0 until childCount) {
      val child = view.getChildAt(i)
      view.getDecoratedBoundsWithMargins(child, tempRect)
      // The divider sits at the bottom of the decorated bounds, which include the reserved offset,
      // and follows any translation; for example, a bottom of 100 and a 2px divider give a top of
      // 98 before the insets shift each edge.
      val bottom = tempRect.bottom + Math.round(child.translationY)
      val top = bottom - divider.intrinsicHeight
      divider.setBounds(start + left, top + this.top, end + right, bottom + this.bottom)
      divider.draw(canvas)
    }
    canvas.restore()
  }
}
