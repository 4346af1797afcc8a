package com.google.cloud.next.base.decoration

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.util.setVisible

/**
 * Item decoration for [RecyclerView]s that draws a section header above the first visible item of
 * each section in the recycler view items. To do this effectively, the recycler view's items to be
 * decorated must be provided in the order they match visually (header 1, item 1, item 2, header 2,
 * item 3, ...). This header optionally can be made "sticky" (it stays pinned to the top of the list
 * while its section scrolls under it).
 */
class StickyHeaderDecoration(private val sticky: Boolean, private val sectionCallback: SectionCallback) : RecyclerView.ItemDecoration() {
  /**
   * Both are replaced on every draw pass, since onDrawOver inflates a fresh header each time. tvHeaderText
   * is always set before drawHeader reads it.
   */
  private lateinit var headerView: View
  private lateinit var tvHeaderText: TextView

  /**
   * Draws the header over the top of the item, using the provided header view
   */
  private fun drawHeader(canvas: Canvas, child: View, header: View) {
    // Save and restore around the translation so each header's offset does not carry into the next
    // header or later drawing.
    canvas.save()

    if (sticky) {
      // Pin the header to the top while the item is scrolled under it, with a border and an
      // opaque background close to the top.
      canvas.translate(0f, Math.max(0, child.top - header.height).toFloat())
      val bottomBorder = header.findViewById<View>(ViewIds.v_sticky_bottom_border)
      // The border shows only while the header overlaps the item. With a 48px header it shows at
      // child.top 30 and is hidden at 60.
      bottomBorder.setVisible(child.top < header.height)
      // The background is opaque while the item is within two header heights of the top (below
      // 96px for a 48px header), and transparent farther down.
      tvHeaderText.setBackgroundColor(
          androidx.core.content.ContextCompat.getColor(child.context, if (child.top < header.height * 2) R.color.default_background else R.color.transparent))
    } else {
      // Without sticky, the header sits directly above the item and scrolls away with it. At
      // child.top 200 with a 48px header, it draws at y 152.
      canvas.translate(0f, (child.top - header.height).toFloat())
    }
    header.draw(canvas)
    canvas.restore()
  }

  override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDrawOver(c, parent, state)

    headerView = inflateHeader(parent)
    tvHeaderText = headerView.findViewById(R.id.tv_sticky_header_text)
    measureAndLayout(headerView, parent)

    val childCount = parent.childCount
    // Children with empty titles are skipped, so the first titled child always differs from this
    // initial value and gets a header.
    var previousHeader: CharSequence = ""
    for (layoutPos in 0 until childCount) {
      val child = parent.getChildAt(layoutPos)
      val adapterPos = parent.getChildAdapterPosition(child)
      val title = sectionCallback.getHeaderText(adapterPos)

      // Only items with a section title get a header
      if (title.isNotEmpty()) {
        tvHeaderText.text = title

        // Draw the header once per section, unless the callback forces it
        if (previousHeader != title || sectionCallback.shouldForceHeader(adapterPos)) {
          // Only consecutive children are compared. A title that returns after a different one
          // draws again.
          drawHeader(c, child, headerView)
          previousHeader = title
        }
      }
    }
  }

  /** Inflates the header view  */
  private fun inflateHeader(parent: RecyclerView): View {
    return LayoutInflater.from(parent.context)
        .inflate(R.layout.recyclerview_section_sticky_header, parent, false)
  }

  /**
   * Measures and lays out the header view to the width of the given parent, minus its padding.
   */
  private fun measureAndLayout(header: View, parent: ViewGroup) {
    val width = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
    // An UNSPECIFIED height lets the header take its natural height whatever the list's height.
    val height = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

    val childWidthSpec =
        ViewGroup.getChildMeasureSpec(width, parent.paddingLeft + parent.paddingRight, header.layoutParams.width)
    val childHeightSpec =
        ViewGroup.getChildMeasureSpec(height, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)

    header.measure(childWidthSpec, childHeightSpec)
    // The header is laid out at the origin, and drawHeader positions it by translating the canvas.
    header.layout(0, 0, header.measuredWidth, header.measuredHeight)
  }

  interface SectionCallback {
    fun getHeaderText(position: Int): CharSequence
    fun shouldForceHeader(position: Int): Boolean
  }
}
