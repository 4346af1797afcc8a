/*
 * Binds a list header row by writing the given label into the row's header TextView, looked up on
 * each bind.
 */
package com.google.cloud.next.schedule.mine.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun bind(headerLabel: String) {
        itemView.findViewById<TextView>(R.id.tv_event_list_header).apply {
            text = headerLabel
        }
    }
}
