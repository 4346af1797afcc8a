/*
 * Shows office-hour timeslots as buttons in a RecyclerView and sends clicks to an
 * OnTimeslotClickedListener. It also defines OfficeHoursListItem, the sealed item type shared with
 * the building adapter, in which a Building holds its own list of Timeslot items. Only Timeslot
 * items are accepted here, and getItemViewType throws for anything else before any holder is
 * created or bound. Each bind sets the button's label, enabled state, pending marker, spoken
 * description and click target from one OfficeHourData.
 */
package com.google.cloud.next.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.cloud.next.R
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem.Timeslot
import com.google.cloud.next.model.OfficeHourData

class OfficeHoursTimeslotsAdapter(private val onTimeslotClickedListener: OnTimeslotClickedListener) : BaseDiffAdapter<OfficeHoursTimeslotsAdapter.OfficeHoursListItem, RecyclerView.ViewHolder>(
    TimeslotDiffCallback()
) {
    companion object {
        const val TIMESLOT_LIST_ITEM_TYPE = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TIMESLOT_LIST_ITEM_TYPE -> {
                TimeslotViewHolder(
                    layoutInflater.inflate(
                        R.layout.list_item_office_hours,
                        parent,
                        false
                    ), onTimeslotClickedListener
                )
            }
            else -> throw RuntimeException("Specify a valid viewtype")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is OfficeHoursListItem.Timeslot -> TIMESLOT_LIST_ITEM_TYPE
            else -> throw RuntimeException("OfficeHoursTimeslotAdapter must not be passed anything other than Timeslot list items")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The else branch is never reached because getItemViewType has already thrown for
        // non-Timeslot items.
        when (val item = getItem(position)) {
            is OfficeHoursListItem.Timeslot -> {
                (holder as TimeslotViewHolder).bind(item.data)
            }
            else -> {}
        }
    }

    class TimeslotViewHolder(itemView: View, private val onTimeslotClickedListener: OnTimeslotClickedListener) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every button property is reassigned on each bind, including resetting icon and
         * contentDescription to null, so a recycled button drops the state of the slot it showed
         * before.
         */
        fun bind(data: OfficeHourData) {
            itemView.findViewById<MaterialButton>(R.id.btn_office_hours_time).text = data.formattedStartDate

            // Disable timeslots where schedule status is simply scheduled
            if (data.isFull or (data.status is ScheduleStatus.Scheduled)) {
                // The button ends up disabled when the slot is full or its status is Scheduled,
                // and enabled otherwise. For example, isFull true with Pending gives disabled, and
                // isFull false with Pending gives enabled.
                itemView.findViewById<MaterialButton>(R.id.btn_office_hours_time).isEnabled = !(data.isFull || data.status is ScheduleStatus.Scheduled)
            } else {
                itemView.findViewById<MaterialButton>(R.id.btn_office_hours_time).isEnabled = true
            }

            // If the status of an office hours timeslot is confirmed,
            // we want to add an improvement to visually represent it
            itemView.findViewById<MaterialButton>(R.id.btn_office_hours_time).icon =
                if (data.status == ScheduleStatus.Pending) {
                    // Only a Pending status gets the small orange dot icon. Every other status,
                    // Scheduled included, clears the icon to null.
                    ContextCompat.getDrawable(itemView.context, R.drawable.orange_dot_small)
                } else {
                    null
                }

            // For Pending slots, the spoken description is a string resource filled with the
            // formatted start time. Any other status sets it to null.
            val contentDescription: String? = if (data.status == ScheduleStatus.Pending) {
                itemView.context.getString(
                    R.string.officeHours_selectTime_conflictAtThisTime_vo,
                    data.formattedStartDate
                )
            } else {
                null
            }

            itemView.findViewById<MaterialButton>(R.id.btn_office_hours_time).contentDescription =
                contentDescription

            // The lambda captures this bind's data, so a click reports the slot the reused button
            // currently shows.
            itemView.findViewById<MaterialButton>(R.id.btn_office_hours_time).setOnClickListener {
                onTimeslotClickedListener.onTimeslotClicked(data)
            }
        }
    }

    /**
     * Timeslots are matched by full data-class equality, and a matched pair counts as unchanged
     * when the OfficeHourData ids agree. A non-Timeslot old item throws, while a non-Timeslot new
     * item simply yields false.
     */
    class TimeslotDiffCallback : DiffUtil.ItemCallback<OfficeHoursListItem>() {
        override fun areItemsTheSame(
            oldItem: OfficeHoursListItem,
            newItem: OfficeHoursListItem
        ): Boolean {
            return when (oldItem) {
                is Timeslot -> {
                    newItem is Timeslot && oldItem == newItem
                }
                else -> throw RuntimeException("OfficeHoursTimeslotAdapter must not be passed anything other than Timeslot list items")
            }
        }

        override fun areContentsTheSame(
            oldItem: OfficeHoursListItem,
            newItem: OfficeHoursListItem
        ): Boolean {
            return when (oldItem) {
                is Timeslot -> {
                    newItem is Timeslot && oldItem.data.id == newItem.data.id
                }
                else -> throw RuntimeException("OfficeHoursTimeslotAdapter must not be passed anything other than Timeslot list items")
            }
        }
    }

    /**
     * A Building nests further OfficeHoursListItem values, which the building adapter hands to
     * TimeslotGrid.showTimeslots.
     */
    sealed class OfficeHoursListItem {
        data class Timeslot(val data: OfficeHourData) : OfficeHoursListItem()
        data class Building(val buildingName: String, val timeslots: List<OfficeHoursListItem>) :
            OfficeHoursListItem()
    }

    /**
     * Receives the OfficeHourData bound to the clicked button. Both adapters pass a single
     * instance of this listener down to their holders.
     */
    interface OnTimeslotClickedListener {
        fun onTimeslotClicked(data: OfficeHourData)
    }
}
