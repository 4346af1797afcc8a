/*
 * Renders news feed rows, either section headers or news items, in a RecyclerView, with list
 * updates diffed through NewsItemDiffCallback in BaseDiffAdapter. getItemViewType turns each
 * item's subtype into an enum ordinal. onCreateViewHolder turns that ordinal back into a layout
 * and a holder, and onBindViewHolder casts the holder to match the item's subtype. Taps on a row
 * and on a video's play button are forwarded to the NewsItemClickListener passed to the
 * constructor.
 */
package com.google.cloud.next.newsfeed.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.ui.model2.MediaType
import com.google.cloud.next.ui.model2.NewsItemData
import com.google.cloud.next.ui.common.view.AttendeeTypeCollectionView
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent

class NewsFeedAdapter(
    val newsItemClickListener: NewsItemClickListener
) : BaseDiffAdapter<NewsFeedItem, RecyclerView.ViewHolder>(
    NewsItemDiffCallback()
) {

    /**
     * onNewsItemClicked fires for a tap anywhere on a news row. onMediaClicked fires only from the
     * play button, which is wired up only for video and live-video items, and receives the media
     * URL.
     */
    interface NewsItemClickListener {
        fun onNewsItemClicked(newsItemData: NewsItemData)
        fun onMediaClicked(url: String)
    }

    /**
     * The ordinals serve as RecyclerView view-type ints. getItemViewType and onCreateViewHolder
     * both go through this enum, so the two mappings stay consistent even if entries are
     * reordered.
     */
    enum class ViewType {
        HEADER,
        NEWS_ITEM
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is NewsFeedItem.Header -> ViewType.HEADER.ordinal
            is NewsFeedItem.NewsItem -> ViewType.NEWS_ITEM.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Indexing values() throws for any int that getItemViewType did not produce.
        return when (ViewType.values()[viewType]) {
            ViewType.HEADER -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_feed_header, parent, false)
            )

            ViewType.NEWS_ITEM -> NewsItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_news, parent, false)
            )
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold because RecyclerView builds the holder from the view type
        // getItemViewType chose for the same position. The when is exhaustive over the sealed
        // NewsFeedItem.
        when (val item = getItem(position)) {
            is NewsFeedItem.Header ->
                (viewHolder as HeaderViewHolder).bind(item.headerText)

            is NewsFeedItem.NewsItem ->
                (viewHolder as NewsItemViewHolder).bind(item.item, item.attendeeTypeBadges)
        }
    }

    /**
     * For news items, identity requires equal NewsItemData and equal badge lists, while contents
     * are compared only by feedId. Headers compare by data-class equality of their text. Comparing
     * two different subtypes always yields false.
     */
    class NewsItemDiffCallback : DiffUtil.ItemCallback<NewsFeedItem>() {
        override fun areItemsTheSame(oldItem: NewsFeedItem, newItem: NewsFeedItem): Boolean =
            when (oldItem) {
                is NewsFeedItem.NewsItem ->
                    newItem is NewsFeedItem.NewsItem &&
                        oldItem.item == newItem.item &&
                        oldItem.attendeeTypeBadges == newItem.attendeeTypeBadges

                is NewsFeedItem.Header -> oldItem == newItem
            }

        override fun areContentsTheSame(oldItem: NewsFeedItem, newItem: NewsFeedItem): Boolean =
            when (oldItem) {
                is NewsFeedItem.NewsItem ->
                    newItem is NewsFeedItem.NewsItem && oldItem.item.feedId == newItem.item.feedId
                is NewsFeedItem.Header -> oldItem == newItem
            }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(text: String) {
            itemView.findViewById<TextView>(ViewIds.tv_newsfeed_list_header).text =
                text
        }
    }

    /**
     * The holder is inner so it can reach the adapter's newsItemClickListener.
     */
    inner class NewsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(newsItemData: NewsItemData, attendeeTypeBadges: List<AttendeeTypeBadge>) {
            // Holders are recycled, so the listener is reset on every bind to capture the current
            // item and not a previous one.
            itemView.setOnClickListener {
                newsItemClickListener.onNewsItemClicked(newsItemData)
            }

            itemView.findViewById<TextView>(ViewIds.timestamp).text =
                newsItemData.formattedTime
            itemView.findViewById<TextView>(ViewIds.headline).text =
                newsItemData.headline
            itemView.findViewById<TextView>(ViewIds.content).text =
                newsItemData.content

            val mediaData = newsItemData.mediaData
            // The media container is hidden entirely when the item has no media. The image and
            // play button are then left as they were last bound.
            itemView.findViewById<ConstraintLayout>(ViewIds.media_container).setPresent(
                mediaData != null
            )
            if (mediaData != null) {
                // Media types other than image, video and live video fall to the else branch,
                // which leaves the image and play button untouched.
                when (mediaData.mediaType) {
                    MediaType.IMAGE -> {
                        itemView.findViewById<ImageView>(ViewIds.image).apply {
                            loadImage(
                                mediaData.url,
                                fit = true
                            )
                            contentDescription = mediaData.caption
                        }
                        // The play button is explicitly hidden here because a recycled holder may
                        // still show it from an earlier video item.
                        itemView.findViewById<ImageButton>(ViewIds.play_video_button)
                            .visibility = View.GONE
                    }
                    MediaType.VIDEO,
                    MediaType.LIVE_VIDEO -> {
                        itemView.findViewById<ImageButton>(ViewIds.play_video_button)
                            .visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(ViewIds.image).apply {
                            // Video previews are loaded first from the item's preview URL. If that
                            // fails, loading is retried once with the default thumbnail, and that
                            // retry has no further fallback.
                            loadImage(
                                mediaData.getPreviewImageUrl(),
                                fit = true,
                                onError = {
                                    // Fall back to the default preview image
                                    itemView.findViewById<ImageView>(ViewIds.image).apply {
                                        loadImage(
                                            mediaData.getPreviewImageUrl(
                                                defaultThumbnail = true
                                            ),
                                            fit = true
                                        )
                                    }
                                }
                            )
                            contentDescription = mediaData.caption
                        }
                        // The click passes the media URL itself, not the preview image URL.
                        itemView.findViewById<ImageButton>(ViewIds.play_video_button)
                            .setOnClickListener {
                                newsItemClickListener.onMediaClicked(mediaData.url)
                            }
                    }
                    else -> Unit
                }
            }

            // The badge view is hidden when there are no badges. displayBadges is still called
            // with the empty list.
            itemView.findViewById<AttendeeTypeCollectionView>(ViewIds.vip_badges)
                .setPresent(
                    attendeeTypeBadges.isNotEmpty()
                )
            itemView.findViewById<AttendeeTypeCollectionView>(ViewIds.vip_badges)
                .displayBadges(
                    attendeeTypeBadges
                )
        }
    }
}
