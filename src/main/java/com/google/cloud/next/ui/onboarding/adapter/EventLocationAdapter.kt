/*
 * Shows event locations as single text rows whose enabled state and label come from comparing each
 * event's minimum selectable version with a version parsed from a fixed string. List updates are
 * diffed through EventLocationDiffCallback. EventLocationViewHolder binds each row. Every tap
 * hands the row's EventData to the constructor's callback.
 */
package com.google.cloud.next.ui.onboarding.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.event.EventData
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.version.VersionNumber
import com.google.cloud.next.version.orDefault
import kotlinx.android.synthetic.main.list_item_event_location.view.*

class EventLocationAdapter(private val eventItemClickAction: (EventData) -> Unit) :
BaseDiffAdapter<EventLocationAdapter.EventLocation, RecyclerView.ViewHolder>(EventLocationAdapter.EventLocationDiffCallback()) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as EventLocationViewHolder).bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_event_location, parent, false)
        return EventLocationViewHolder(itemView)
    }

    data class EventLocation(
        val event: EventData,
        var checked: Boolean
    )

    class EventLocationDiffCallback : DiffUtil.ItemCallback<EventLocation>() {
        override fun areItemsTheSame(oldItem: EventLocation, newItem: EventLocation): Boolean {
            // Data-class equality, so two entries are the same item only when both the event and
            // the checked flag are equal.
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: EventLocation, newItem: EventLocation): Boolean {
            // Contents match whenever the event names match, whatever the other event fields hold.
            return oldItem.event.name == newItem.event.name
        }
    }

    inner class EventLocationViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

        fun bind(eventLocation: EventLocation) {
            val event = eventLocation.event
            val currentVersion = VersionNumber.parse("2.4.0-full").orDefault()
            val location = event.location
            val requiredVersion = event.selectableMinVersion
            // Enabled only when the event has a minimum version and it does not exceed the current
            // one; a null minimum leaves the row disabled.
            itemView.event_location.isEnabled = requiredVersion != null
                    && requiredVersion <= currentVersion
            itemView.event_location.setOnClickListener {
                eventItemClickAction(event)
            }
            // A null minimum shows the coming-soon text with the location. A minimum above the
            // current version shows the update-required text. Otherwise the plain location is
            // shown.
            itemView.event_location.text = when {
                requiredVersion == null ->
                    itemView.context.getString(R.string.selectEvent_card_comingSoon, location)
                requiredVersion <= currentVersion -> location
                else -> itemView.context.getString(R.string.selectEvent_card_updateRequired, location)
            }
        }
    }
}
