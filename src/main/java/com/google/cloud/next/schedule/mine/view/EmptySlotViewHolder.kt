/*
 * Binds an empty-slot schedule row: it shows the gap's time span text, and a tap on its button
 * passes the gap's start and end dates to the listener given at construction.
 */
package com.google.cloud.next.schedule.mine.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.schedule.adapter.MyScheduleAdapter
import java.util.Date

/**
 * Row for a gap in the schedule; its button reports the gap's start and end.
 */
class EmptySlotViewHolder(itemView: View, val onEmptySlotClickedListener: EmptySlotClickListener): RecyclerView.ViewHolder(itemView) {

    /**
     * Reads timespan at bind time. The click handler captures this listItem and reads its start
     * and end only when tapped.
     */
    fun bind(listItem: MyScheduleAdapter.ScheduleItem) {
        // Only empty-slot items may be bound here; any other item type throws ClassCastException.
        listItem as MyScheduleAdapter.ScheduleItem.EmptySlot
        itemView.findViewById<TextView>(R.id.empty_time_duration).apply {
            text = listItem.timespan
        }
        // The listener is replaced on every bind, so a recycled holder reports the gap of the item
        // it now shows.
        itemView.findViewById<Button>(R.id.goto_available_sessions).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    onEmptySlotClickedListener.onEmptySlotClicked(listItem.startOfGap, listItem.endOfGap)
                }
            }
        )
    }
    /**
     * Implemented by whatever handles a tap on a gap. It receives the Date objects held by the
     * bound item.
     */
    interface EmptySlotClickListener {
        fun onEmptySlotClicked(startDate: Date, endDate: Date)
    }

}
