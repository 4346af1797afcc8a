/*
 * Shows category strings as wrapping chips separated by a divider drawable. Each setCategories
 * call clears the old chips and inflates one TextView per string, so the list given last is what
 * shows.
 */
package com.google.cloud.next.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.cloud.next.R

/**
 * Displays a list of content categories as chips.
 */
class CategoryChipGroup @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : FlexboxLayout(context, attrs, defStyleAttr) {

  init {
    setFlexWrap(FlexWrap.WRAP)
    setShowDivider(2) //Show middle
    setDividerDrawable(context.getDrawable(R.drawable.flexbox_divider))
  }

  fun setCategories(categories: List<String>) {
    // An empty list collapses the view to GONE, taking no layout space; any earlier chips are
    // still removed below.
    val visibility = !categories.isEmpty()

    setVisibility(if (visibility) View.VISIBLE else View.GONE)
    removeAllViews()

    val inflater = LayoutInflater.from(context)
    for (category in categories) {
      val contentCategoryItem = inflater.inflate(R.layout.list_item_content_category, null, false) as TextView
      contentCategoryItem.setText(category)
      addView(contentCategoryItem)
    }
  }
}
