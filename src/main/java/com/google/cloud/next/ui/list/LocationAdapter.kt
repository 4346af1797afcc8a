/*
 * Lists map locations as clickable rows showing a name, a building-and-floor subtext and an icon.
 * Each bind reads a DisplayLocation from the base adapter and builds the subtext from the optional
 * building display value and the floor name. It then picks an icon and passes the wrapped
 * MapLocation to the constructor's callback on tap. LocationDiffCallback is handed to the base
 * adapter for comparing lists.
 */
package com.google.cloud.next.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.map.ui.DisplayLocation
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.quadarix.mapssdk.MapLocation

/**
 * Adapter to display the location options.
 */
internal class LocationAdapter(private val locationClickedAction: (MapLocation) -> Unit) :
        BaseDiffAdapter<DisplayLocation, LocationAdapter.LocationViewHolder>(LocationDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LocationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false))

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) =
            holder.bind(getItem(position), locationClickedAction)

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(ViewIds.tv_text)
        private val subtextView: TextView = itemView.findViewById(ViewIds.tv_subtext)
        private val iconView: ImageView = itemView.findViewById(ViewIds.iv_icon)

        fun bind(item: DisplayLocation, locationClickedAction: (MapLocation) -> Unit) {

            nameView.text = item.location.name
            // A null anywhere in this chain yields an empty string, which the blank check below
            // then drops.
            val buildingName = item.nextBuilding?.config?.display_value.orEmpty()
            val floorName = item.location.floorName
            // If the building name is empty, not showing leading spaces.
            val subtext = if (buildingName.isNotBlank()) "$buildingName - $floorName" else floorName
            subtextView.text = subtext
            if(floorName == "LL"){
                // The spoken description spaces out floor "LL", while the visible subtext keeps
                // "LL".
                subtextView.contentDescription = "$buildingName - L L"
            }else {
                subtextView.contentDescription = subtext
            }
            // The placeholder is shown when the display rule supplies no icon.
            item.location.displayRule?.icon?.let { iconView.setImageBitmap(it) } ?: iconView.setImageResource(R.drawable.ic_placeholder_24dp)
            // The callback receives the inner MapLocation, not the DisplayLocation wrapper.
            itemView.setOnClickListener { locationClickedAction(item.location) }
        }
    }

    class LocationDiffCallback : DiffUtil.ItemCallback<DisplayLocation>() {
        override fun areItemsTheSame(
                oldItem: DisplayLocation,
                newItem: DisplayLocation
        ): Boolean = oldItem == newItem

        /**
         * Contents are compared by location name only.
         */
        override fun areContentsTheSame(
                oldItem: DisplayLocation,
                newItem: DisplayLocation
        ): Boolean = oldItem.location.name == newItem.location.name
    }
}
