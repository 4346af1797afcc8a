/*
 * Shows speakers from SpeakerListItemData in a RecyclerView with a single row layout. Each bound
 * row shows the first and last name through the name_format string, along with the subtitle and a
 * thumbnail. A tap on a row reports that speaker's speakerId to the SpeakerClickListener.
 * SpeakerDiffCallback keys rows by speakerId when the base adapter compares lists.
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
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.loadImage
import timber.log.Timber

class SpeakerAdapter(
        private val speakerListItemClickListener: SpeakerClickListener
) : BaseDiffAdapter<SpeakerListItemData, RecyclerView.ViewHolder>(SpeakerDiffCallback()) {
    /**
     * Every position uses the same layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_item_related_speaker, parent, false)
        return SpeakerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SpeakerViewHolder instances.
        val relatedSpeaker = getItem(position)
        (viewHolder as SpeakerViewHolder).bind(relatedSpeaker)
    }

    class SpeakerDiffCallback : DiffUtil.ItemCallback<SpeakerListItemData>() {
        /**
         * areContentsTheSame compares the whole data object while areItemsTheSame compares only speakerId, so a speaker with
         * changed fields is treated as the same row with new contents.
         */
        override fun areContentsTheSame(oldItem: SpeakerListItemData, newItem: SpeakerListItemData): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: SpeakerListItemData, newItem: SpeakerListItemData): Boolean {
            return oldItem.speakerId == newItem.speakerId
        }
    }

    /**
     * Looks up its views once when it is created; bind then reuses them each time RecyclerView
     * recycles the holder for another position.
     */
    inner class SpeakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText: TextView = itemView.findViewById(ViewIds.speaker_name)
        private val thumbnail: ImageView = itemView.findViewById(ViewIds.iv_thumbnail)
        private val titleCompanyText: TextView = itemView.findViewById(ViewIds.tv_speaker_title_company)

        fun bind(speakerData: SpeakerListItemData) {
            // The listener is set again on each bind so that a recycled row reports the speakerId
            // of the speaker it now shows, not the one it showed before.
            itemView.setOnClickListener {
                speakerListItemClickListener.onSpeakerClick(speakerData.speakerId)
            }

            nameText.text = itemView.context.getString(R.string.name_format, speakerData.firstName, speakerData.lastName)
            titleCompanyText.text = speakerData.subtitle
            // Loading runs only for a non-empty thumbnailImage; otherwise the placeholder image
            // is shown.
            if (speakerData.thumbnailImage.isNotEmpty()) {
                thumbnail.loadImage(
                        speakerData.thumbnailImage,
                        true,
                        true,
                        transformations = speakerData.transformations,
                        placeholderResId = R.drawable.profile_image
                )
            } else {
                // Setting the placeholder here also replaces any image a recycled row still shows
                // from an earlier speaker.
                thumbnail.setImageResource(R.drawable.profile_image)
            }

            // Logs the bound data at debug level on every bind.
            Timber.d("related speakers speakerData $speakerData")
        }
    }
}
