/*
 * Shows the search history as a RecyclerView list headed by one title row. updateHistory turns
 * plain strings into Header and History items and submits them through BaseDiffAdapter with
 * HistoryDiffCallback. View types are enum ordinals, which onCreateViewHolder maps back to a
 * layout and a holder. Row taps and delete taps call the two constructor lambdas with the row's
 * text.
 */
package com.google.cloud.next.search2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter

class SearchHistoryAdapter(
    private val onHistoryItemClicked: (String) -> Unit,
    private val onDeleteHistoryItemClicked: (String) -> Unit
) : BaseDiffAdapter<SearchHistoryAdapter.SearchHistoryItem, RecyclerView.ViewHolder>(
    HistoryDiffCallback()
) {

    sealed class SearchHistoryItem {
        data class History(val searchText: String) : SearchHistoryItem()
        data class Header(val titleResource: Int) : SearchHistoryItem()
    }

    /**
     * The header is always added first, even for an empty history: ["a", "b"] becomes [Header,
     * History(a), History(b)], and [] becomes [Header] alone.
     */
    private fun buildItems(searchHistory: List<String>): List<SearchHistoryItem> {
        return mutableListOf<SearchHistoryItem>().apply {
            add(SearchHistoryItem.Header(R.string.search_history_header))
            searchHistory.forEach { add(SearchHistoryItem.History(it)) }
        }
    }

    fun updateHistory(searchHistory: List<String>) {
        submitList(buildItems(searchHistory))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal from getItemViewType, so values()[viewType] recovers the same
        // constant; both sides must use this ViewType enum.
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_search_history_header, parent, false).let {
                    HeaderViewHolder(it)
                }
            ViewType.HISTORY -> LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_search_history_text, parent, false).let {
                    HistoryViewHolder(it)
                }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindTitle(titleRes: Int) {
            itemView.findViewById<TextView>(ViewIds.title).setText(titleRes)
        }
    }

    /**
     * Inner so that bind can reach the adapter's callbacks. Listeners are set on every bind so a
     * recycled row reports its current text.
     */
    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(searchText: String) {
            itemView.findViewById<TextView>(ViewIds.search_text).text = searchText
            itemView.findViewById<ImageButton>(ViewIds.delete).setOnClickListener { onDeleteHistoryItemClicked(searchText) }
            itemView.setOnClickListener { onHistoryItemClicked(searchText) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is SearchHistoryItem.Header -> ViewType.HEADER.ordinal
            is SearchHistoryItem.History -> ViewType.HISTORY.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item) {
            is SearchHistoryItem.History -> (holder as HistoryViewHolder).bind(item.searchText)
            is SearchHistoryItem.Header -> (holder as HeaderViewHolder).bindTitle(item.titleResource)
        }
    }

    enum class ViewType {
        HEADER,
        HISTORY
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<SearchHistoryItem>() {
        override fun areContentsTheSame(
            oldItem: SearchHistoryItem,
            newItem: SearchHistoryItem
        ): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(
            oldItem: SearchHistoryItem,
            newItem: SearchHistoryItem
        ): Boolean {
            // Any two headers count as the same item, and history rows match by text.
            // areContentsTheSame then uses data class equality, so a matched history row never
            // rebinds, while a header rebinds only if its title resource changes.
            return when (oldItem) {
                is SearchHistoryItem.Header -> newItem is SearchHistoryItem.Header
                is SearchHistoryItem.History -> newItem is SearchHistoryItem.History && oldItem.searchText == newItem.searchText
            }
        }
    }
}
