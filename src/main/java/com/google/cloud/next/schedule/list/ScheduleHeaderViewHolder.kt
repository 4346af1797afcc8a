/*
 * ViewHolder for a schedule list header row; it finds the header TextView once at construction,
 * and bindText only sets its text.
 */
package com.google.cloud.next.schedule.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.ViewIds

class ScheduleHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView
    init {
        titleView = itemView.findViewById(ViewIds.tv_event_list_header)
    }

    fun bindText(text: String){
        titleView.text = text
    }
}
