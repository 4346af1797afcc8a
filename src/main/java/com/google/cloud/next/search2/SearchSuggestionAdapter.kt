/*
 * Shows search suggestions as chips in a RecyclerView and hands the owner two callbacks: one after
 * every list change and one when a row is tapped. Successive lists are diffed by plain equality.
 * Speaker suggestions get a profile icon, which is replaced by an image loaded in the background.
 * Any other suggestion hides the icon.
 */
package com.google.cloud.next.search2

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.search3.MatchCandidate
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.util.loadBitmap
import com.squareup.picasso.Picasso

internal class SearchSuggestionAdapter(
        private val onListChanged: () -> Unit,
        private val onSearchSuggestionClicked: (MatchCandidate) -> Unit
) : BaseDiffAdapter<MatchCandidate, SearchSuggestionAdapter.SuggestionViewHolder>(
        SuggestionDiffCallback()) {

    override fun onCurrentListChanged(previousList: List<MatchCandidate?>,
            currentList: List<MatchCandidate?>) {
        super.onCurrentListChanged(previousList, currentList)

        // This runs after the base handling on every list swap, including a swap to an empty list,
        // so the owner can resize or show the list from the new contents.
        onListChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        return SuggestionViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_search_suggestion, parent, false))
    }

    override fun onBindViewHolder(viewHolder: SuggestionViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    /**
     * Identity and content both compare by equality, so a changed candidate is diffed as a removal
     * plus an insertion rather than an in-place change.
     */
    class SuggestionDiffCallback : DiffUtil.ItemCallback<MatchCandidate>() {
        override fun areItemsTheSame(oldItem: MatchCandidate, newItem: MatchCandidate): Boolean =
                oldItem == newItem

        override fun areContentsTheSame(oldItem: MatchCandidate, newItem: MatchCandidate): Boolean =
                oldItem == newItem
    }

    internal inner class SuggestionViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        /**
         * This holds the suggestion that the view currently shows, so that an image load started
         * for an earlier binding of a recycled view can tell it is stale.
         */
        private var boundSuggestion: MatchCandidate? = null

        fun bind(suggestion: MatchCandidate) {
            boundSuggestion = suggestion
            if (suggestion is MatchCandidate.Speaker) {
                itemView.findViewById<Chip>(ViewIds.suggestion).apply {
                    // The placeholder is set before loading so that a recycled chip never shows
                    // the previous speaker's image while the new one loads.
                    chipIcon = ContextCompat
                            .getDrawable(itemView.context, R.drawable.profile_image)

                    isChipIconVisible = true

                    if (suggestion.speaker.imageUrl.isNullOrEmpty()) {
                        chipIcon = ContextCompat
                                .getDrawable(itemView.context, R.drawable.profile_image)
                    } else {
                        Picasso.get().loadBitmap(suggestion.speaker.imageUrl,
                                suggestion.speaker.transformations, R.drawable.profile_image, { bitmap, _ ->
                            if (boundSuggestion === suggestion) {
                                chipIcon = BitmapDrawable(itemView.resources, bitmap)
                            }
                        })
                    }
                }
            } else {
                // The icon is only hidden, not cleared; a later speaker binding always sets a
                // fresh placeholder.
                itemView.findViewById<Chip>(ViewIds.suggestion).isChipIconVisible = false
            }

            itemView.findViewById<Chip>(ViewIds.suggestion).text = suggestion.key
            // The listener is replaced on each bind so that its closure always captures the
            // suggestion bound now.
            itemView.setOnClickListener {
                onSearchSuggestionClicked.invoke(suggestion)
            }
        }
    }
}
