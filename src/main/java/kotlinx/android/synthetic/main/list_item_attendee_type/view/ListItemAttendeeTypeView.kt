/*
 * Extensions on View rather than Fragment, so each lookup searches only the receiver and its
 * descendants, here one attendee-type item view.
 */
package kotlinx.android.synthetic.main.list_item_attendee_type.view

import android.view.View
import android.widget.TextView
import com.google.cloud.next.R

/**
 * Views of layout list_item_attendee_type that AttendeeTypeCollectionView uses, each looked up by
 * id in the receiver view on every access (nothing is cached).
 */
val View.badge get() = findViewById<TextView>(R.id.badge)
val View.label get() = findViewById<TextView>(R.id.label)
