/*
 * Adapts scored session search results into RecyclerView rows: the base diff adapter takes
 * submitted lists, DiffCallback decides which rows changed, and each SessionViewHolder fills a row
 * with the session's type, name and a colored status bar. Two callbacks from the owner are
 * invoked: one after each change to the current list, and one with a session's id and name when
 * its row is tapped.
 */
package com.google.cloud.next.session.search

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
import com.google.cloud.next.schedule.UserSessionData
import org.jetbrains.anko.backgroundColor

class SessionResultsAdapter(
        private val onListUpdated: () -> Unit,
        private val onSessionClicked: (String, String) -> Unit
) : BaseDiffAdapter<ScoredEntity<UserSessionData>, SessionResultsAdapter.SessionViewHolder>(DiffCallback()) {
    /**
     * The superclass handling runs first, before the owner's callback is notified of the new list.
     */
    override fun onCurrentListChanged(previousList: MutableList<ScoredEntity<UserSessionData>>, currentList: MutableList<ScoredEntity<UserSessionData>>) {
        super.onCurrentListChanged(previousList, currentList)
        onListUpdated()
    }

    override fun onBindViewHolder(viewHolder: SessionViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        return SessionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_session_search, parent, false))
    }

    inner class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every view is set on each bind because holders are recycled; a row left untouched would
         * keep the previous session's values and click target.
         */
        fun bind(scoredEntity: ScoredEntity<UserSessionData>) {
            itemView.findViewById<TextView>(ViewIds.session_type).apply {
                text = scoredEntity.entity.session.type
            }
            itemView.findViewById<TextView>(ViewIds.session_name).apply {
                text = scoredEntity.entity.session.name
            }
            // A state without a color hides the bar with GONE so it takes no space; the else
            // branch must set VISIBLE again for a recycled row that was hidden earlier.
            if (scoredEntity.entity.sessionState.color == null) {
                itemView.findViewById<View>(ViewIds.status_bar).apply {
                    visibility = View.GONE
                }
            } else {
                itemView.findViewById<View>(ViewIds.status_bar).apply {
                    // The color field holds a color resource id, resolved against the row's
                    // context; the null check above keeps the non-null assertion from failing.
                    backgroundColor = androidx.core.content.ContextCompat.getColor(itemView.context, scoredEntity.entity.sessionState.color!!)
                    visibility = View.VISIBLE
                }
            }

            itemView.setOnClickListener {
                onSessionClicked(scoredEntity.entity.session.sessionId, scoredEntity.entity.session.name)
            }
        }

    }

    class DiffCallback : DiffUtil.ItemCallback<ScoredEntity<UserSessionData>>() {

        override fun areItemsTheSame(oldItem: ScoredEntity<UserSessionData>, newItem: ScoredEntity<UserSessionData>): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: ScoredEntity<UserSessionData>, newItem: ScoredEntity<UserSessionData>): Boolean =
                oldItem.entity.session.sessionId == newItem.entity.session.sessionId
    }
}
