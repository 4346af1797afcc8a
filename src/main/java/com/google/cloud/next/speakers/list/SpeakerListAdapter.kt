/*
 * Feeds a RecyclerView of speakers built from three row kinds: a section header row that also
 * shows one speaker, a plain speaker row and a keynote speaker row. Each row is a ListItem
 * wrapping SpeakerListItemData. getItemViewType maps the row's kind to a view type number,
 * onCreateViewHolder inflates the matching layout for that number, and onBindViewHolder casts the
 * holder back by the same kind and fills it. ListItemDiffCallback is handed to the base adapter to
 * compare old and new rows. Every row forwards taps to the SpeakerClickListener with the speaker's
 * ID, and getLetterAt gives an alphabet scroller a letter for any position.
 */
package com.google.cloud.next.speakers.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.toOptional

class SpeakerListAdapter(
    private val clickListener: SpeakerClickListener
) : BaseDiffAdapter<SpeakerListAdapter.ListItem, RecyclerView.ViewHolder>(
    SpeakerListAdapter.ListItemDiffCallback()
), AlphabetScroller.AlphabetLetterProvider {

    /**
     * View type numbers tie getItemViewType to onCreateViewHolder; they must stay distinct, since
     * each one selects a single layout and holder.
     */
    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_SPEAKER = 1
        private const val VIEW_TYPE_KEYNOTE = 2
    }

    /**
     * Header rows hold both the section's header text and a speaker, so one row can start a
     * section and show a speaker at the same time.
     */
    sealed class ListItem {
        data class Header(
            val headerText: String,
            val item: SpeakerListItemData
        ) : ListItem()

        data class SpeakerItem(
            val item: SpeakerListItemData
        ) : ListItem()

        data class KeynoteSpeakerItem(
            val item: SpeakerListItemData
        ) : ListItem()
    }

    class ListItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Rows of different kinds never match. Header and plain speaker rows match only when their
         * whole item is equal, and Header also needs equal text. Keynote rows match on speakerId
         * alone.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return when (oldItem) {
                is ListItem.Header -> (newItem is ListItem.Header)
                        && oldItem.headerText == newItem.headerText
                        && oldItem.item == newItem.item

                is ListItem.SpeakerItem -> (newItem is ListItem.SpeakerItem)
                        && oldItem.item == newItem.item

                is ListItem.KeynoteSpeakerItem -> (newItem is ListItem.KeynoteSpeakerItem)
                        && oldItem.item.speakerId == newItem.item.speakerId
            }
        }

        /**
         * DiffUtil calls this only for pairs that areItemsTheSame accepted. Every kind is judged
         * unchanged from speakerId alone, with no look at name, subtitle or thumbnail, so such a
         * pair is not rebound.
         */
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return when (oldItem) {
                is ListItem.Header -> (newItem is ListItem.Header)
                        && oldItem.item.speakerId == newItem.item.speakerId

                is ListItem.SpeakerItem -> (newItem is ListItem.SpeakerItem)
                        && oldItem.item.speakerId == newItem.item.speakerId

                is ListItem.KeynoteSpeakerItem -> (newItem is ListItem.KeynoteSpeakerItem)
                        && oldItem.item.speakerId == newItem.item.speakerId
            }
        }
    }

    /**
     * Keynote rows reuse SpeakerViewHolder with their own layout, so that layout must carry the
     * speaker_name, tv_speaker_title_company and iv_thumbnail views that SpeakerViewHolder.bind
     * looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            VIEW_TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.list_item_speaker_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_SPEAKER -> {
                val view = inflater.inflate(R.layout.list_item_speaker, parent, false)
                SpeakerViewHolder(view)
            }
            VIEW_TYPE_KEYNOTE -> {
                val view = inflater.inflate(R.layout.list_item_speaker_keynote, parent, false)
                SpeakerViewHolder(view)
            }
            else -> throw RuntimeException("Valid viewtype must be specified")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(val listItem = getItem(position)) {
            is ListItem.Header -> VIEW_TYPE_HEADER
            is ListItem.SpeakerItem -> VIEW_TYPE_SPEAKER
            is ListItem.KeynoteSpeakerItem -> VIEW_TYPE_KEYNOTE
        }
    }

    /**
     * Positions outside 0 until itemCount give an empty string; with 10 rows, position 10 or -1
     * returns "". Plain speaker rows give the last-name initial, keynote rows a single space, and
     * header rows the header text passed through toOptional().
     */
    override fun getLetterAt(position: Int): String {
        return if (position in 0 until itemCount) {
            when(val listItem = getItem(position)) {
                is ListItem.Header -> listItem.headerText.toOptional().toString()
                is ListItem.SpeakerItem -> listItem.item.lastNameInitial
                is ListItem.KeynoteSpeakerItem -> " "
            }
        } else {
            ""
        }
    }

    /**
     * The casts rely on getItemViewType and onCreateViewHolder pairing each kind with its holder:
     * Header with HeaderViewHolder, and both speaker kinds with SpeakerViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when(val listItem = getItem(position)) {
            is ListItem.Header -> (viewHolder as HeaderViewHolder).bind(listItem.headerText, listItem.item)
            is ListItem.SpeakerItem -> (viewHolder as SpeakerViewHolder).bind(listItem.item)
            is ListItem.KeynoteSpeakerItem -> (viewHolder as SpeakerViewHolder).bind((listItem.item))
        }
    }

    /**
     * Fills a header row with the section text plus the speaker's name, subtitle and thumbnail,
     * using header-specific view IDs.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(headerText: String, speakerData: SpeakerListItemData) {
            itemView.findViewById<TextView>(ViewIds.tv_section_header).text = headerText
            // Set on every bind so a recycled row reports the speaker it now shows, not the one it
            // showed before.
            itemView.setOnClickListener { clickListener.onSpeakerClick(speakerData.speakerId) }
            itemView.findViewById<TextView>(ViewIds.tv_header_speaker_name).text =
                itemView.context.getString(
                    R.string.name_format,
                    speakerData.firstName,
                    speakerData.lastName
                )
            itemView.findViewById<TextView>(ViewIds.tv_header_speaker_title_company).text =
                speakerData.subtitle
            // An empty thumbnail URL skips loading and shows the profile drawable. Setting it
            // explicitly clears any photo a recycled row still shows from an earlier speaker.
            if (speakerData.thumbnailImage.isNotEmpty()) {
                itemView.findViewById<ImageView>(ViewIds.iv_header_thumbnail).apply {
                    loadImage(
                        url = speakerData.thumbnailImage,
                        hasPlaceholder = true,
                        transformations = speakerData.transformations,
                        placeholderResId = R.drawable.profile_image
                    )
                }
            } else {
                itemView.findViewById<ImageView>(ViewIds.iv_header_thumbnail).apply {
                    setImageResource(R.drawable.profile_image)
                }
            }
        }
    }

    /**
     * Binds both plain and keynote rows. It differs from HeaderViewHolder only in having no
     * section text and in the view IDs it reads.
     */
    inner class SpeakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(speakerData: SpeakerListItemData) {
            itemView.setOnClickListener { clickListener.onSpeakerClick(speakerData.speakerId) }

            // The name comes from the name_format string, with the first name and then the last
            // name as its arguments.
            itemView.findViewById<TextView>(ViewIds.speaker_name).text =
                itemView.context.getString(
                    R.string.name_format,
                    speakerData.firstName,
                    speakerData.lastName
                )
            itemView.findViewById<TextView>(ViewIds.tv_speaker_title_company).text =
                speakerData.subtitle
            // Same empty-URL rule as the header row: an empty thumbnailImage means the profile
            // drawable, set directly so a recycled view drops the last photo.
            if (speakerData.thumbnailImage.isNotEmpty()) {
                itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).apply {
                    loadImage(
                        url = speakerData.thumbnailImage,
                        hasPlaceholder = true,
                        transformations = speakerData.transformations,
                        placeholderResId = R.drawable.profile_image
                    )
                }
            } else {
                itemView.findViewById<ImageView>(ViewIds.iv_thumbnail).apply {
                    setImageResource(R.drawable.profile_image)
                }
            }
        }
    }
}
