/*
 * Shows floors as clickable rows, each paired with a flag that marks whether it is the selected
 * floor. Each bind reads the pair from the base adapter's list, colors the row by the flag, and
 * passes only the Floor to the constructor's callback on tap. FloorDiffCallback is handed to the
 * base adapter for comparing the old and new lists.
 */
package com.google.cloud.next.ui.list

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.di.map.Floor
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter

/**
 * Adapter to display the floor options.
 */
internal class FloorAdapter(private val floorClickedAction: (Floor) -> Unit) :
    BaseDiffAdapter<Pair<Floor, Boolean>, FloorAdapter.FloorViewHolder>(FloorDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FloorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_floor, parent, false))

    override fun onBindViewHolder(holder: FloorViewHolder, position: Int) =
        holder.bind(getItem(position), floorClickedAction)

    inner class FloorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(ViewIds.tv_text)

        fun bind(
            floor: Pair<Floor, Boolean>,
            floorClickedAction: (Floor) -> Unit
        ) {
            // The selected floor is highlighted.
            val backgroundColor = if (floor.second) R.color.google_blue else R.color.light_grey
            // A selected floor gets white text on the blue background, and any other floor gets
            // text_color on light grey.
            val textColor = if (floor.second) R.color.white else R.color.text_color
            nameView.setTextColor(ContextCompat.getColor(itemView.context, textColor))
            nameView.text = floor.first.name
            if (floor.first.name == "LL") {
                // The spaced-out letters give accessibility services a description that differs
                // from the visible "LL" text.
                nameView.contentDescription = "L L"
            }
            itemView.background = ColorDrawable(ContextCompat.getColor(itemView.context, backgroundColor))

            // Each bind replaces the listener, so a recycled row reports the floor it now shows.
            itemView.setOnClickListener { floorClickedAction(floor.first) }
        }
    }

    class FloorDiffCallback : DiffUtil.ItemCallback<Pair<Floor, Boolean>>() {
        override fun areItemsTheSame(
            oldItem: Pair<Floor, Boolean>,
            newItem: Pair<Floor, Boolean>
        ): Boolean = oldItem == newItem

        /**
         * Contents are compared by floor index alone, and the selection flag is not part of this
         * check.
         */
        override fun areContentsTheSame(
            oldItem: Pair<Floor, Boolean>,
            newItem: Pair<Floor, Boolean>
        ): Boolean = oldItem.first.index == newItem.first.index
    }
}
