/*
 * Lays out attendee-type badges in a wrapping flex row with a divider between items. The
 * constructor reads a compact flag, sets up wrapping and dividers, then renders the initial empty
 * list; displayBadges rebuilds every child from scratch on each call. Compact mode shows all
 * badges with text labels, while the default mode keeps only badges that have an icon and hides
 * the labels.
 */
package com.google.cloud.next.ui.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.cloud.next.R
import com.google.cloud.next.StyleableIds
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.util.setPresent
import kotlinx.android.synthetic.main.list_item_attendee_type.view.badge
import kotlinx.android.synthetic.main.list_item_attendee_type.view.label

class AttendeeTypeCollectionView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : FlexboxLayout(context, attrs, defStyleAttr) {

  var badges: List<AttendeeTypeBadge> = listOf()
  private var compactMode: Boolean = false

  init {
    val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.AttendeeTypeCollectionView,
      defStyleAttr, 0)

    // Index 0 is the first entry of the styleable array; without that attribute the false default
    // stays.
    compactMode = typedArray.getBoolean(0, compactMode)

    setFlexWrap(FlexWrap.WRAP)
    setShowDivider(2) //Show middle
    setDividerDrawable(context.getDrawable(R.drawable.flexbox_divider))

    typedArray.recycle()

    displayBadges(badges)
  }

  fun displayBadges(attendeeTypeBadges: List<AttendeeTypeBadge>) {
    // For example, with three badges of which one has hasIcon false, compact mode renders three
    // items and default mode renders two.
    val filteredBadges =
      if (compactMode) attendeeTypeBadges
      else attendeeTypeBadges.filter { attendeeType -> attendeeType.hasIcon }


    val badgesAvailable = filteredBadges.isNotEmpty()

    //Overall visibility of the view
    setVisibility(if (badgesAvailable) View.VISIBLE else View.GONE)
    removeAllViews()

    val inflater = LayoutInflater.from(context)
    for (badge in filteredBadges) {

      val attendeeTypeItem = inflater.inflate(R.layout.list_item_attendee_type, null, false) as LinearLayout

      // The icon needs its text and both colours; otherwise it is hidden and only the label can
      // show.
      if (badge.iconText.isNotEmpty() && badge.iconColor != null && badge.textColor != null) {
        attendeeTypeItem.badge.setPresent(true)
        val drawable = attendeeTypeItem.badge.background as GradientDrawable
        drawable.setColor(badge.iconColor!!)
        attendeeTypeItem.badge.setTextColor(badge.textColor!!)
        attendeeTypeItem.badge.text = badge.iconText

        // In compact mode the visible label already names the type, so the icon is kept out of
        // accessibility.
        attendeeTypeItem.badge.contentDescription = if (compactMode) null else badge.label
        attendeeTypeItem.badge.importantForAccessibility =
          if (compactMode) IMPORTANT_FOR_ACCESSIBILITY_NO else IMPORTANT_FOR_ACCESSIBILITY_YES
      } else {
        attendeeTypeItem.badge.setPresent(false)
      }

      attendeeTypeItem.label.text = badge.label
      attendeeTypeItem.label.setPresent(compactMode)

      addView(attendeeTypeItem)
    }
  }
}
