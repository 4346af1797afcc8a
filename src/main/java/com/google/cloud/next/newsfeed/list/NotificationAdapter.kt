/*
 * Renders the notification list in a RecyclerView, using the same pattern as the news feed:
 * DisplayItem subtypes map to enum ordinals, then to layouts and holders, with BaseDiffAdapter
 * diffing through NotificationDiffCallback. Headers reuse the feed header layout. Notification
 * rows show an unread dot, the timestamp, the headline, an optional link source and the content.
 * Row taps go to the NotificationClickListener given at construction.
 */
package com.google.cloud.next.newsfeed.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.model2.NotificationItemData
import com.google.cloud.next.util.setPresent

class NotificationAdapter(val notificationItemClickListener: NotificationClickListener) :
    BaseDiffAdapter<DisplayItem, RecyclerView.ViewHolder>(NotificationDiffCallback()) {

    interface NotificationClickListener {
        fun onNotificationClicked(item: NotificationItemData)
    }

    enum class ViewType {
        HEADER,
        NOTIFICATION_ITEM
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is DisplayItem.HeaderItem -> ViewType.HEADER.ordinal
            is DisplayItem.NotificationDisplayItem -> ViewType.NOTIFICATION_ITEM.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // values()[viewType] throws for ints that getItemViewType does not return.
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_feed_header, parent, false)
            )

            ViewType.NOTIFICATION_ITEM -> NotificationViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_notification, parent, false)
            )
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on onCreateViewHolder having built the holder for this position's view
        // type.
        when (val item = getItem(position)) {
            is DisplayItem.HeaderItem ->
                (viewHolder as HeaderViewHolder).bind(item.headerText)

            is DisplayItem.NotificationDisplayItem ->
                (viewHolder as NotificationViewHolder).bind(item.item)
        }
    }

    /**
     * For notifications, identity requires an equal item and an equal read flag, while contents
     * are compared only by id. Headers compare by data-class equality. Two different subtypes
     * never match.
     */
    class NotificationDiffCallback : DiffUtil.ItemCallback<DisplayItem>() {
        override fun areItemsTheSame(
            oldItem: DisplayItem,
            newItem: DisplayItem
        ): Boolean =
            when (oldItem) {
                is DisplayItem.HeaderItem -> oldItem == newItem
                is DisplayItem.NotificationDisplayItem ->
                    newItem is DisplayItem.NotificationDisplayItem &&
                        oldItem.item == newItem.item &&
                        oldItem.item.read == newItem.item.read
            }

        override fun areContentsTheSame(
            oldItem: DisplayItem,
            newItem: DisplayItem
        ): Boolean =
            when (oldItem) {
                is DisplayItem.HeaderItem -> oldItem == newItem
                is DisplayItem.NotificationDisplayItem ->
                    newItem is DisplayItem.NotificationDisplayItem && oldItem.item.id == newItem.item.id
            }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(text: String) {
            itemView.findViewById<TextView>(ViewIds.tv_newsfeed_list_header).text =
                text
        }
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NotificationItemData) {
            // The click listener is reassigned on each bind because recycled holders would
            // otherwise report an earlier notification.
            itemView.setOnClickListener {
                notificationItemClickListener.onNotificationClicked(item)
            }

            // The dot is shown only for unread notifications, for example read = false gives a
            // visible dot.
            itemView.findViewById<ImageView>(ViewIds.iv_notification_dot)
                .setPresent(!item.read)
            itemView.findViewById<TextView>(ViewIds.timestamp).text =
                item.formattedTime
            itemView.findViewById<TextView>(ViewIds.headline).text =
                item.headline

            itemView.findViewById<TextView>(ViewIds.link_text).apply {
                val source = item.link?.source
                // The link line is hidden when the source is null, empty or whitespace only. The
                // text is set to an empty string when the source is null, so a recycled view does
                // not keep a previous item's source.
                setPresent(!source.isNullOrBlank())
                text = source ?: ""
            }

            itemView.findViewById<TextView>(ViewIds.content).text =
                item.content
        }
    }
}
