/*
 * Shows one TimeslotGrid row per building, filling each grid with that building's timeslots and
 * wiring it to a shared click listener. Only Building items are accepted. getItemViewType,
 * onCreateViewHolder, onBindViewHolder and both diff methods throw on any other item, and
 * getItemViewType is the first of these to run for a bad list. Buildings use the sealed
 * OfficeHoursListItem type from the timeslots adapter, and each building's timeslots are items of
 * that same type.
 */
package com.google.cloud.next.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem.Building
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OnTimeslotClickedListener
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.officehours.view.TimeslotGrid

class OfficeHoursBuildingAdapter(private val timeslotClickedListener: OnTimeslotClickedListener): BaseDiffAdapter<OfficeHoursListItem, RecyclerView.ViewHolder>(
    BuildingDiffCallback()
) {
    /**
     * There is a single view type, and the value 0 maps every Building item to the building row
     * layout.
     */
    companion object {
        const val TIMESLOT_LIST_ITEM_TYPE = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TIMESLOT_LIST_ITEM_TYPE -> {
                BuildingViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_office_hours_building, parent, false),
                    timeslotClickedListener
                )
            }
            else -> throw RuntimeException("OfficeHoursBuildingAdapter must only be passed items of type Building")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is OfficeHoursListItem.Building -> TIMESLOT_LIST_ITEM_TYPE
            else -> throw RuntimeException("OfficeHoursBuildingAdapter must only be passed items of type Building")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        when (holder) {
            is BuildingViewHolder -> {
                holder.bind(item as OfficeHoursListItem.Building)
            }
            else -> throw RuntimeException("OfficeHoursBuildingAdapter must only be passed items of type Building")
        }
    }

    /**
     * Buildings are matched by full data-class equality, which includes the timeslot list. A
     * matched pair then counts as unchanged when the names agree. A building whose timeslot list
     * is no longer equal is therefore treated as a different item, not an updated one.
     */
    class BuildingDiffCallback : DiffUtil.ItemCallback<OfficeHoursListItem>() {
        override fun areItemsTheSame(
            oldItem: OfficeHoursListItem,
            newItem: OfficeHoursListItem
        ): Boolean {
            return when (oldItem) {
                is Building -> {
                    newItem is Building && oldItem == newItem
                }
                else -> throw RuntimeException("OfficeHoursBuildingAdapter must only be passed items of type Building")
            }
        }

        override fun areContentsTheSame(
            oldItem: OfficeHoursListItem,
            newItem: OfficeHoursListItem
        ): Boolean {
            return when (oldItem) {
                is Building -> {
                    newItem is Building && oldItem.buildingName == newItem.buildingName
                }
                else -> throw RuntimeException("OfficeHoursBuildingAdapter must only be passed items of type Building")
            }
        }
    }

    /**
     * The adapter passes its one listener into every holder, so timeslot clicks from every grid
     * reach the same OnTimeslotClickedListener.
     */
    class BuildingViewHolder(itemView: View, private val onTimeslotClickedListener: OnTimeslotClickedListener) : RecyclerView.ViewHolder(itemView) {
        private val grid: TimeslotGrid = itemView.findViewById(R.id.timeslot_grid)

        /**
         * Each bind sets the location label first and then hands the grid its timeslot items
         * together with the listener.
         */
        fun bind(building: OfficeHoursListItem.Building) {
            grid.setLocation(building.buildingName)
            grid.showTimeslots(building.timeslots, onTimeslotClickedListener)
        }
    }
}
