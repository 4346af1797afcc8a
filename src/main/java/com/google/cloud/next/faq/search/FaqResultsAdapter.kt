/*
 * Shows FAQ search results as a RecyclerView list, one row per scored FAQ item, with the question
 * rendered from stringified HTML. The owner submits ranked lists, and the base diff adapter
 * compares them using DiffCallback. After each change to the displayed list, the base handling
 * runs first and then the onListChanged callback fires. Tapping a row passes that item's id to
 * onFaqItemClicked.
 */
package com.google.cloud.next.faq.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.faq.FaqItemData
import com.google.cloud.next.util.setStringifiedHtml

/**
 * Both callbacks come from the owning screen: onListChanged takes no arguments, and
 * onFaqItemClicked receives the entity id of the tapped row.
 */
internal class FaqResultsAdapter(
    private val onListChanged: () -> Unit,
    private val onFaqItemClicked: (String) -> Unit
) :
    BaseDiffAdapter<ScoredEntity<FaqItemData>, FaqResultsAdapter.FaqViewHolder>(DiffCallback()) {

    override fun onCurrentListChanged(
        previousList: MutableList<ScoredEntity<FaqItemData>>,
        currentList: MutableList<ScoredEntity<FaqItemData>>
    ) {
        // The base implementation runs before the owner is notified, so the owner's callback sees
        // the adapter after the base class has finished handling the swap.
        super.onCurrentListChanged(previousList, currentList)
        onListChanged()
    }

    override fun onBindViewHolder(viewHolder: FaqViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    /**
     * Passing false for attachToRoot lets the RecyclerView attach the inflated row itself, while
     * parent still supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        return FaqViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_faq_search, parent,
                false
            )
        )
    }

    internal class DiffCallback : DiffUtil.ItemCallback<ScoredEntity<FaqItemData>>() {

        override fun areItemsTheSame(
            oldItem: ScoredEntity<FaqItemData>,
            newItem: ScoredEntity<FaqItemData>
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ScoredEntity<FaqItemData>,
            newItem: ScoredEntity<FaqItemData>
        ): Boolean {
            return (oldItem.entity.id == newItem.entity.id)
        }

    }

    inner class FaqViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(scoredEntity: ScoredEntity<FaqItemData>) {

            itemView.findViewById<TextView>(ViewIds.question).setStringifiedHtml(scoredEntity.entity.question)

            // The listener is replaced on every bind, so a recycled row reports the id of the item
            // it currently shows.
            itemView.setOnClickListener {
                onFaqItemClicked(scoredEntity.entity.id)
            }
        }
    }
}
