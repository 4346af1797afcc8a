/*
 * Shows search suggestions as clickable rows with a name and an optional icon loaded from a URL.
 * Each bind reads a SearchSuggestion from the base adapter, fills in the text, and loads the icon
 * only when a URL is given. On tap, it passes the suggestion itself to the constructor's callback.
 * OptionDiffCallback is handed to the base adapter for comparing lists.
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
import com.google.cloud.next.appbar.SearchSuggestion
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent

/**
 * Adapter to display the search options.
 */
internal class OptionAdapter(private val optionClickedAction: (SearchSuggestion) -> Unit) :
    BaseDiffAdapter<SearchSuggestion, OptionAdapter.OptionViewHolder>(OptionDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_option, parent, false))

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) =
        holder.bind(getItem(position), optionClickedAction)

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(option: SearchSuggestion, optionClickedAction: (SearchSuggestion) -> Unit) {
            // Views are looked up on every bind rather than cached in the holder.
            itemView.findViewById<TextView>(ViewIds.text).text = option.name
            val isImageBlank = option.iconUrl.isBlank()
            // A blank URL, including one of only whitespace, skips loading, and setPresent then
            // gets false for the icon.
            if(!isImageBlank) {
              itemView.findViewById<ImageView>(ViewIds.icon).loadImage(option.iconUrl)
            }
            itemView.findViewById<ImageView>(ViewIds.icon).setPresent(!isImageBlank)
          itemView.setOnClickListener { optionClickedAction(option) }
        }
    }

    class OptionDiffCallback : DiffUtil.ItemCallback<SearchSuggestion>() {
        override fun areItemsTheSame(
            oldItem: SearchSuggestion,
            newItem: SearchSuggestion
        ): Boolean = oldItem == newItem

        /**
         * Contents are compared by value alone, not by name or icon URL.
         */
        override fun areContentsTheSame(
            oldItem: SearchSuggestion,
            newItem: SearchSuggestion
        ): Boolean = oldItem.value == newItem.value
    }
}
