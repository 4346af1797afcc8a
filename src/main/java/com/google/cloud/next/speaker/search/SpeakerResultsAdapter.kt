/*
 * Shows scored speaker search results in a RecyclerView and diffs each new list against the last
 * one by speaker id and by full value. DiffCallback decides whether two entries are the same row
 * and whether that row's content changed. onCreateViewHolder inflates a row layout, and
 * onBindViewHolder passes the item at that position to SpeakerViewHolder.bind, which fills in the
 * text, the circular thumbnail and the click handler. The two constructor callbacks report
 * outward: one runs after each list swap, and the other receives the clicked speaker's id.
 */
package com.google.cloud.next.speaker.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.loadImage

class SpeakerResultsAdapter(
  private val onListChanged: () -> Unit,
  private val onSpeakerClicked: (String) -> Unit
) : BaseDiffAdapter<ScoredEntity<SpeakerListItemData>, SpeakerResultsAdapter.SpeakerViewHolder>(
  DiffCallback()) {

  class DiffCallback : DiffUtil.ItemCallback<ScoredEntity<SpeakerListItemData>>() {

    override fun areContentsTheSame(oldItem: ScoredEntity<SpeakerListItemData>,
                                    newItem: ScoredEntity<SpeakerListItemData>): Boolean {
      // Uses ScoredEntity equality, so a change in the score or in any speaker field counts as
      // changed content and the row is rebound.
      return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: ScoredEntity<SpeakerListItemData>,
                                 newItem: ScoredEntity<SpeakerListItemData>): Boolean {
      // Matching speaker ids mark the same row, so a re-scored speaker is updated in place instead
      // of being removed and inserted.
      return oldItem.entity.speakerId == newItem.entity.speakerId
    }
  }

  override fun onCurrentListChanged(previousList: MutableList<ScoredEntity<SpeakerListItemData>>,
                                    currentList: MutableList<ScoredEntity<SpeakerListItemData>>) {
    super.onCurrentListChanged(previousList, currentList)
    // Runs on every list swap after the base handling. In SpeakerSearchFragment this calls the
    // view model's onScreenResumed.
    onListChanged()
  }

  override fun onBindViewHolder(viewHolder: SpeakerViewHolder, position: Int) {
    viewHolder.bind(getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.list_item_speaker_search, parent, false)
    return SpeakerViewHolder(view)
  }

  inner class SpeakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(scoredEntity: ScoredEntity<SpeakerListItemData>) {
      itemView.findViewById<TextView>(ViewIds.name).run {
        text = scoredEntity.entity.name
      }
      itemView.findViewById<TextView>(ViewIds.title_company).run {
        text = scoredEntity.entity.subtitle
      }
      // A recycled row shows the placeholder until this speaker's own image loads.
      itemView.findViewById<ImageView>(ViewIds.thumbnail).setImageResource(R.drawable.profile_image)
      itemView.findViewById<ImageView>(ViewIds.thumbnail).loadImage(scoredEntity.entity.thumbnailImage, transformations = listOf(
        CropCircleTransformation()))
      // The listener is replaced on every bind, so a recycled row reports the id of the speaker it
      // shows now, not the one it showed before.
      itemView.setOnClickListener {
        onSpeakerClicked(scoredEntity.entity.speakerId)
      }
    }

  }

}
