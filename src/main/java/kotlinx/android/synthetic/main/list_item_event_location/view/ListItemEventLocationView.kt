package kotlinx.android.synthetic.main.list_item_event_location.view

import android.view.View
import android.widget.TextView
import com.google.cloud.next.R

/**
 * Views of layout list_item_event_location that EventLocationAdapter uses, each looked up by id in
 * the receiver view on every access (nothing is cached).
 */
val View.event_location get() = findViewById<TextView>(R.id.event_location)
