/*
 * Binds a list of FilterData to checkable views, choosing a switch or a chip layout by the
 * FilterItem subtype that wraps each one. The subtype's FilterItemViewType ordinal is the
 * RecyclerView view type, and onCreateViewHolder maps it back to a layout and holder. Every holder
 * binds through one shared path: it sets the text and checked state, then reports clicks to the
 * constructor's callback.
 */
package com.google.cloud.next.filters.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.filter.FilterData

/** Adapter for individual filter options. */
class FilterItemAdapter(onFilterCheckedStateChanged: (FilterData, isChecked: Boolean) -> Unit) : BaseDiffAdapter<FilterItemAdapter.FilterItem, FilterItemAdapter.FilterItemViewHolder>(FilterItemAdapter.FilterItemDiffCallback()) {

    /**
     * Invoked from each holder's click listener with that holder's FilterData and the view's
     * checked state.
     */
    private val callback = onFilterCheckedStateChanged

    /** View type for individual filter item list elements. */
    enum class FilterItemViewType { SELECTED_FILTER, SHOW_ONLY_FILTER, CATEGORIZED_FILTER }

    /** Represents information about a filter item. */
    sealed class FilterItem(open val filter: FilterData, val type: FilterItemViewType) {
        /** Filter item element displayed in a selected filter chip. */
        data class SelectedFilter(override val filter: FilterData) : FilterItem(filter, FilterItemViewType.SELECTED_FILTER)

        /** Filter item element displayed in a switch. */
        data class ShowOnlyFilter(override val filter: FilterData) : FilterItem(filter, FilterItemViewType.SHOW_ONLY_FILTER)

        /** Filter item element displaying in a chip style.  */
        data class CategorizedFilter(override val filter: FilterData) : FilterItem(filter, FilterItemViewType.CATEGORIZED_FILTER)
    }

    /**
     * Items match only when both their subtype and their filter value match, so one filter shown
     * as a selected chip and as a categorized chip counts as two items. Contents compare the
     * wrapped FilterData with its own equals.
     */
    class FilterItemDiffCallback : DiffUtil.ItemCallback<FilterItem>() {
        override fun areContentsTheSame(oldItem: FilterItem, newItem: FilterItem) = oldItem == newItem
        override fun areItemsTheSame(oldItem: FilterItem, newItem: FilterItem) = oldItem::class == newItem::class && oldItem.filter.value == newItem.filter.value
    }

    /** Holder for the view to populate it with data for a mutable check state. */
    abstract inner class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each subclass returns the switch or chip in its own layout. The lookup runs on every
         * call, so once per bind.
         */
        abstract fun getCheckBox(): CompoundButton

        /**
         * Called on every rebind, so the text, checked state and listener always reflect the
         * latest FilterData.
         */
        fun bind(filter: FilterData) {
            getCheckBox().apply {
                text = filter.name
                isChecked = filter.isChecked
                // This is a click listener, not a checked-change listener, so setting isChecked
                // above does not report a change. By the time it runs, the view has already
                // toggled, so the callback receives the new state. For example, clicking an
                // unchecked chip reports true.
                setOnClickListener {
                    callback(filter, isChecked)
                }
            }
        }
    }

    inner class ShowOnlyFilterViewHolder(itemView: View) : FilterItemViewHolder(itemView) {
        override fun getCheckBox() = itemView.findViewById<SwitchMaterial>(ViewIds.show_only_filter)
    }

    inner class CategorizedFilterViewHolder(itemView: View) : FilterItemViewHolder(itemView) {
        override fun getCheckBox() = itemView.findViewById<Chip>(ViewIds.filter)
    }

    inner class SelectedFilterViewHolder(itemView: View) : FilterItemViewHolder(itemView) {
        override fun getCheckBox() = itemView.findViewById<Chip>(ViewIds.selected_filter)
    }

    /**
     * onCreateViewHolder decodes this ordinal through values().
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        // Only the FilterData is passed, because the subtype has already chosen the holder class.
        holder.bind(getItem(position).filter)
    }

    /**
     * Each view type inflates its own layout, and that layout must contain the id its holder's
     * getCheckBox looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder =
        when (FilterItemViewType.values()[viewType]) {
            FilterItemViewType.SHOW_ONLY_FILTER ->
                ShowOnlyFilterViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_show_only, parent, false)
                )

            FilterItemViewType.CATEGORIZED_FILTER ->
                CategorizedFilterViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter, parent, false)
                )

            FilterItemViewType.SELECTED_FILTER ->
                SelectedFilterViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter_selected, parent, false)
                )
        }
}
