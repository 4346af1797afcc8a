/*
 * Renders an experience page as one vertical list of mixed rows: header, image, headline, body
 * text, subtitle and link button. Each item's content type ordinal is its view type, which picks a
 * layout and holder in onCreateViewHolder and the matching cast in onBindViewHolder, so the two
 * switches must stay in step. ItemDiffCallback lets list updates animate row by row, and a button
 * click reports its link together with the nearest headline or subtitle above it.
 */
package com.google.cloud.next.experiences

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.result.ImageSize
import com.google.cloud.next.result.Link
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.experiences.model.ExperienceContentListItem
import com.google.cloud.next.experiences.model.ExperienceContentType
import com.google.cloud.next.experiences.model.ExperienceContentType.BUTTON_TYPE
import com.google.cloud.next.experiences.model.ExperienceContentType.HEADER_TYPE
import com.google.cloud.next.experiences.model.ExperienceContentType.HEADLINE_TYPE
import com.google.cloud.next.experiences.model.ExperienceContentType.IMAGE_TYPE
import com.google.cloud.next.experiences.model.ExperienceContentType.SUBTITLE_TYPE
import com.google.cloud.next.experiences.model.ExperienceContentType.TEXT_TYPE
import com.google.cloud.next.util.loadImage

/**
 * itemActionClicked is called with the clicked button's link and the text returned by
 * findHeadlineText for that button's position.
 */
class ExperiencesAdapter(
    private val itemActionClicked: (Link, String) -> Unit
) : BaseDiffAdapter<ExperienceContentListItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    // Text of the nearest headline or subtitle at or above the given position
    private fun findHeadlineText(position: Int): String {
        // Every item from position back to 0 is fetched before the search starts, and the first
        // match is the closest one upward; for position -1 the range is empty and nothing is
        // fetched.
        val item = (position downTo 0).map { getItem(it) }
            .firstOrNull {
                listOf(ExperienceContentType.HEADLINE_TYPE, ExperienceContentType.SUBTITLE_TYPE)
                    .contains(it.contentType)
            }

        // Gives an empty string when no headline or subtitle sits at or above the position.
        return item?.text
            ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Headline, text and subtitle share TextViewHolder but keep separate view types, so a
        // recycled view never carries one layout into another; each of those three layouts must
        // provide ViewIds.text.
        return when (viewType) {
            HEADER_TYPE.ordinal -> {
                HeaderViewHolder(inflater.inflate(R.layout.list_item_experiences_header, parent, false))
            }
            IMAGE_TYPE.ordinal -> {
                ImageViewHolder(inflater.inflate(R.layout.list_item_experiences_image, parent, false))
            }
            HEADLINE_TYPE.ordinal -> {
                TextViewHolder(inflater.inflate(R.layout.list_item_experiences_headline, parent, false))
            }
            TEXT_TYPE.ordinal -> {
                TextViewHolder(inflater.inflate(R.layout.list_item_experiences_text, parent, false))
            }
            SUBTITLE_TYPE.ordinal -> {
                TextViewHolder(inflater.inflate(R.layout.list_item_experiences_subtitle, parent, false))
            }
            BUTTON_TYPE.ordinal -> {
                ButtonViewHolder(inflater.inflate(R.layout.list_item_experiences_button, parent, false))
            }
            else -> throw RuntimeException("Valid viewtype must be specified")
        }
    }

    /**
     * Must agree with onCreateViewHolder: both switch on the enum ordinal, so reordering the enum
     * changes the numbers on both sides at once.
     */
    override fun getItemViewType(position: Int) = getItem(position).contentType.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Each cast holds only because getItemViewType and onCreateViewHolder map this content
        // type to exactly this holder class.
        when (item.contentType) {
            HEADER_TYPE -> (holder as HeaderViewHolder).bind(item.title, item.text, item.backgroundColor)
            IMAGE_TYPE -> (holder as ImageViewHolder).bindImage(item.url)
            HEADLINE_TYPE -> (holder as TextViewHolder).bindText(item.text)
            TEXT_TYPE -> (holder as TextViewHolder).bindText(item.text)
            SUBTITLE_TYPE -> (holder as TextViewHolder).bindText(item.text)
            BUTTON_TYPE -> (holder as ButtonViewHolder).bind(item)
        }
    }

    /**
     * Header rows count as the same item only when fully equal, so an edited header is removed and
     * reinserted rather than updated. Every other row is identified by its type plus order: a text
     * row with order 3 whose text changes is the same item with new contents, so it is rebound in
     * place.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<ExperienceContentListItem>() {
        override fun areItemsTheSame(oldItem: ExperienceContentListItem, newItem: ExperienceContentListItem): Boolean {
            return when (oldItem.contentType) {
                HEADER_TYPE -> newItem == oldItem
                IMAGE_TYPE -> newItem.contentType == IMAGE_TYPE && oldItem.order == newItem.order
                HEADLINE_TYPE -> newItem.contentType == HEADLINE_TYPE && oldItem.order == newItem.order
                TEXT_TYPE -> newItem.contentType == TEXT_TYPE && oldItem.order == newItem.order
                SUBTITLE_TYPE -> newItem.contentType == SUBTITLE_TYPE && oldItem.order == newItem.order
                BUTTON_TYPE -> newItem.contentType == BUTTON_TYPE && oldItem.order == newItem.order
            }
        }

        /**
         * Requires every field to be equal, which also meets the rule of areItemsTheSame.
         */
        override fun areContentsTheSame(oldItem: ExperienceContentListItem, newItem: ExperienceContentListItem): Boolean {
            return newItem == oldItem
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(ViewIds.header_title)
        private val textView = itemView.findViewById<TextView>(ViewIds.header_text)

        fun bind(title: String, text: String, backgroundColor: String) {
            titleView.text = title
            textView.text = text

            // Color.parseColor throws IllegalArgumentException for any string it cannot parse, so
            // a non-empty value must be a valid color.
            if (backgroundColor.isNotEmpty()) {
                itemView.setBackgroundColor(Color.parseColor(backgroundColor))
            }
        }
    }

    class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(ViewIds.text)

        fun bindText(text: String) {
            textView.text = text
        }
    }

    /**
     * Declared inner so the click handler can reach the adapter's itemActionClicked and
     * findHeadlineText.
     */
    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val button = itemView.findViewById<Button>(ViewIds.button)

        fun bind(item: ExperienceContentListItem) {
            button.text = item.link.source

            // adapterPosition is read when the click happens, not when the row is bound, so the
            // headline lookup follows later moves of this row.
            button.setOnClickListener {
                itemActionClicked(
                    item.link,
                    findHeadlineText(adapterPosition)
                )
            }
        }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindImage(urls: ImageSize) {
            val context = itemView.context
            // When no image is returned for this screen, no load is started.
            val screenSizeStrings = urls.getImageForScreenSize(context)
            if (screenSizeStrings != null) {
                itemView.findViewById<ImageView>(ViewIds.image).loadImage(screenSizeStrings)
            }
        }
    }
}
