/*
 * Shows a list of sessions grouped under date headers in a RecyclerView. buildListItems flattens a
 * list of UserSessionData into a mixed list of Header and SessionItem entries for the caller to
 * hand to the adapter. getItemViewType maps each entry to view type 0 or 1, onCreateViewHolder
 * inflates the matching holder for that number, and onBindViewHolder casts the holder back by
 * entry type. SessionDiffCallback lets the base adapter work out which rows moved or changed when
 * a new list arrives.
 */
package com.google.cloud.next.speakers.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.schedule.UserSessionData

class SessionAdapter(
        private val sessionClickListener: SessionViewHolder.OnSessionClickListener
) : BaseDiffAdapter<SessionAdapter.SessionListItem, RecyclerView.ViewHolder>(SessionDiffCallback()) {

    companion object SessionListBuilder {
        /**
         * Walks the sessions in input order and adds a Header before a session whenever its date
         * differs from the previous session's date. Only neighbouring sessions are compared, so
         * dates A, A, B, A give Header A, session, session, Header B, session, Header A, session.
         * An empty input returns an empty list.
         */
        fun buildListItems(
                relatedSessions: List<UserSessionData>
        ) : MutableList<SessionListItem> {
            val listItems = mutableListOf<SessionListItem>()
            var tempDateItem = ""

            for (itemEntry in relatedSessions.indices) {
                if (tempDateItem != relatedSessions[itemEntry].session.date) {
                    listItems.add(SessionListItem.Header(relatedSessions[itemEntry].session.date))
                    listItems.add(SessionListItem.SessionItem(relatedSessions[itemEntry]))
                } else {
                    listItems.add(SessionListItem.SessionItem(relatedSessions[itemEntry]))
                }

                // Remembers this date so the next session gets a header only when the date
                // changes.
                tempDateItem = relatedSessions[itemEntry].session.date
            }
            return listItems
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // These numbers must match the ones getItemViewType returns; any other value throws.
        return when (viewType) {
            0 -> {
                val view = layoutInflater.inflate(R.layout.list_item_speaker_session_header, parent, false)
                HeaderViewHolder(view)
            }
            1 -> {
                val view = layoutInflater.inflate(R.layout.list_item_session, parent, false)
                SessionViewHolder(view, sessionClickListener,true)
            }
            else -> throw RuntimeException("Valid viewtype must be specified")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is SessionListItem.Header -> 0
            is SessionListItem.SessionItem -> 1
        }
    }

    /**
     * The casts hold only while getItemViewType and onCreateViewHolder stay in step, so that a
     * header position always receives a HeaderViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        with(getItem(position)) {
            when (this) {
                is SessionListItem.Header -> {
                    (viewHolder as HeaderViewHolder).bind(headerText)
                }
                is SessionListItem.SessionItem -> {
                    (viewHolder as SessionViewHolder).bind(item)
                }
            }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateText: TextView = itemView.findViewById(ViewIds.tv_session_date)

        fun bind(headerText: String) {

            dateText.text = headerText
        }
    }

    class SessionDiffCallback : DiffUtil.ItemCallback<SessionListItem>() {
        override fun areContentsTheSame(oldItem: SessionListItem, newItem: SessionListItem) =
                when (oldItem) {
                    is SessionListItem.Header -> newItem is SessionListItem.Header &&
                            oldItem.headerText == newItem.headerText
                    is SessionListItem.SessionItem -> newItem is SessionListItem.SessionItem &&
                            oldItem.item == newItem.item
                }

        /**
         * Headers are matched by their text and sessions by sessionId. A session whose other
         * fields change therefore stays the same row and is redrawn through areContentsTheSame,
         * which compares the whole UserSessionData. Two headers with equal text count as the same
         * item.
         */
        override fun areItemsTheSame(oldItem: SessionListItem, newItem: SessionListItem): Boolean {
            return when (oldItem) {
                is SessionListItem.Header -> newItem is SessionListItem.Header &&
                        oldItem.headerText == newItem.headerText
                is SessionListItem.SessionItem -> newItem is SessionListItem.SessionItem &&
                        oldItem.item.session.sessionId == newItem.item.session.sessionId
            }
        }
    }

    sealed class SessionListItem {
        data class Header(val headerText: String) : SessionListItem()
        data class SessionItem(val item: UserSessionData) : SessionListItem()
    }
}
