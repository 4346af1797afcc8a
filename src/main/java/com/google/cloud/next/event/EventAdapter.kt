/*
 * Shows each event as a list row whose button is enabled and labelled according to how the event's
 * minimum selectable version compares with the app's version. Clicks go to the callback given to
 * the adapter, and list updates are diffed by EventDiffCallback.
 */
package com.google.cloud.next.event

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.version.VersionNumber
import com.google.cloud.next.version.orDefault

class EventAdapter(private val eventClickedAction: (EventData) -> Unit) :
    BaseDiffAdapter<EventData, EventAdapter.EventViewHolder>(EventDiffCallback()) {

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = getItem(position)
        holder.bind(event, eventClickedAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return EventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_event, parent, false))
    }

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(event: EventData, eventClickedAction: (EventData) -> Unit) {
            val appVersion = VersionNumber.parse("2.4.0-full").orDefault()
            val btnEvent = itemView.findViewById<MaterialButton>(ViewIds.event_button)
            val minVersion = event.selectableMinVersion
            // The button is enabled only when a minimum version exists and does not exceed the app
            // version; a null minimum leaves it disabled.
            btnEvent.isEnabled = minVersion != null && (minVersion <= appVersion)
            itemView.findViewById<MaterialButton>(ViewIds.event_button)
                .setOnClickListener { eventClickedAction.invoke(event) }
            // There are three outcomes, each formatted with the location: no minimum gives the
            // coming-soon text, a satisfied minimum gives the location text, and a higher minimum
            // gives the update-required text.
            itemView.findViewById<MaterialButton>(ViewIds.event_button).text = when {
                minVersion == null -> itemView.context.getString(R.string.selectEvent_card_comingSoon, event.location)
                minVersion <= appVersion -> itemView.context.getString(R.string.selectEvent_card_locationPrefix, event.location)
                else -> itemView.context.getString(R.string.selectEvent_card_updateRequired, event.location)
            }
        }
    }

    /**
     * A validator for comparing and deciding whether data has truly changed within an event
     */
    class EventDiffCallback : DiffUtil.ItemCallback<EventData>() {
        /**
         * Items count as the same only when every field is equal, while contents are then judged
         * by slug alone.
         */
        override fun areItemsTheSame(oldItem: EventData, newItem: EventData): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: EventData, newItem: EventData): Boolean {
            return oldItem.slug == newItem.slug
        }
    }
}
