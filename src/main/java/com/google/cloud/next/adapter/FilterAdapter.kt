/*
 * Lists products as checkable chips in a RecyclerView and reports each toggle to a callback
 * supplied by the caller. The adapter never edits its own items. A click sends a copy of the item
 * with the chip's current checked state, and the stored items keep their old selected value until
 * a new list is submitted through the diff-based base adapter.
 */
package com.google.cloud.next.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.cloud.next.R
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.model.ProductListItem

class FilterAdapter(private val onProductCheckedStateChanged: (ProductListItem) -> Unit) :
    BaseDiffAdapter<ProductListItem, RecyclerView.ViewHolder>(
        FilterDiffCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        return FilterViewHolder(
            layoutInflater.inflate(
                R.layout.list_item_filter,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = getItem(position)
        (holder as FilterViewHolder).bind(product)
    }

    class FilterDiffCallback : DiffUtil.ItemCallback<ProductListItem>() {

        /**
         * Items are matched with ==, and only pairs that match are passed on to
         * areContentsTheSame, which then compares just value.
         */
        override fun areItemsTheSame(oldItem: ProductListItem, newItem: ProductListItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ProductListItem,
            newItem: ProductListItem
        ): Boolean {
            return oldItem.value == newItem.value
        }
    }

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks the chip up and replaces its click listener on every bind, so a recycled row
         * reports only the item it currently shows.
         */
        fun bind(item: ProductListItem) {
            val filterChip = itemView.findViewById<Chip>(R.id.filter)
            filterChip.text = item.label
            filterChip.isChecked = item.selected
            filterChip.setOnClickListener(
                FilterChipClickListener(
                    filterChip,
                    item
                )
            )
        }

        private inner class FilterChipClickListener(
            private val filterChip: Chip,
            private val item: ProductListItem
        ) : View.OnClickListener {

            /**
             * isChecked is read at click time, after a checkable chip has already toggled itself,
             * so the copy carries the new state.
             */
            override fun onClick(view: View) {
                onProductCheckedStateChanged(item.copy(selected = filterChip.isChecked))
            }
        }
    }
}
