/*
 * A custom LinearLayout that inflates its own content when it is built and then shows a location
 * header and a two-column grid of office-hours timeslots. Callers set the header text through
 * setLocation and pass the list and its click listener through showTimeslots.
 */
package com.google.cloud.next.ui.officehours.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OnTimeslotClickedListener

class TimeslotGrid @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attributeSet, defStyle) {

    init {
        inflateLayout(attributeSet, defStyle)
    }

    private fun inflateLayout(
        attributeSet: AttributeSet?,
        defStyle: Int
    ) {
        inflate(context,
                R.layout.view_timeslot_grid, this)
    }

    fun setLocation(location: String) {
        findViewById<TextView>(ViewIds.tv_location_header).text = location
    }

    /**
     * Each call builds a new adapter and grid manager, so only the listener from the latest call
     * receives clicks. The list is submitted last, after the adapter is attached.
     */
    fun showTimeslots(timeslots: List<OfficeHoursListItem>,
                      onTimeslotClickedListener: OnTimeslotClickedListener) {
        val adapter =
            OfficeHoursTimeslotsAdapter(onTimeslotClickedListener)
        findViewById<RecyclerView>(ViewIds.rv_timeslots).adapter = adapter
        // With two spans, items fill each row left to right, so five timeslots take three rows and
        // the last row holds one item.
        findViewById<RecyclerView>(ViewIds.rv_timeslots).layoutManager =
            GridLayoutManager(context, 2)
        adapter.submitList(timeslots)
    }
}
