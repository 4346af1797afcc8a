/*
 * Feeds a RecyclerView from a list of SponsorListItem values, where each of the four item kinds
 * maps to a fixed view type number, a layout and a view holder. getItemViewType picks the number,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back to
 * that type, so these three when blocks must stay in step. The constructor's click listener goes
 * to every holder except the header's. The adapter also acts as an AlphabetScroller letter
 * provider, and list updates are diffed through SponsorItemDiffCallback.
 */
package com.google.cloud.next.sponsor.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.sponsors.adapter.SponsorButtonViewHolder
import com.google.cloud.next.sponsors.adapter.SponsorCardViewHolder
import com.google.cloud.next.sponsors.adapter.SponsorHeaderViewHolder
import com.google.cloud.next.sponsors.adapter.SponsorViewHolder
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.util.toOptional

class SponsorListAdapter(private val sponsorListItemClickListener: SponsorClickListener) : BaseDiffAdapter<SponsorListAdapter.SponsorListItem, RecyclerView.ViewHolder>(SponsorItemDiffCallback()), AlphabetScroller.AlphabetLetterProvider {
  /**
   * Only Header and SponsorText rows yield a letter. Other rows, out-of-range positions and text
   * rows with an empty name all fall back to "". For example, a SponsorText row for a sponsor
   * named "Acme" returns "A".
   */
  override fun getLetterAt(position: Int): String {
    var letter: String? = null

    // Keeps getItem from being called with positions such as -1 or itemCount; those positions
    // return "" instead.
    if(position >= 0 && position < itemCount) {
      val item = getItem(position)

      when(item) {
        is SponsorListItem.Header -> letter = item.headerText.toOptional().toString()
        is SponsorListItem.SponsorText -> letter = item.sponsor.name.firstOrNull()?.toString()
        else -> {}
      }
    }

    return letter ?: ""
  }

  /**
   * Numbers 0 to 3 match the values returned by getItemViewType. Any other number throws a
   * RuntimeException. Only the header holder is built without the click listener.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when(viewType) {
      0 -> {
        val view = inflater.inflate(R.layout.list_item_sponsor_header, parent, false)
        SponsorHeaderViewHolder(view)
      }
      1 -> {
        val view = inflater.inflate(R.layout.list_item_sponsor, parent, false)
        SponsorButtonViewHolder(view, sponsorListItemClickListener)
      }
      2 -> {
        val view = inflater.inflate(R.layout.list_item_sponsor_marquee, parent, false)
        SponsorViewHolder(view, sponsorListItemClickListener)
      }
      3 -> {
        val view = inflater.inflate(R.layout.list_item_sponsor_others, parent, false)
        SponsorCardViewHolder(view, sponsorListItemClickListener)
      }
      else -> throw RuntimeException("Valid viewtype must be specified")
    }
  }

  /**
   * The when is exhaustive over the sealed class, so adding a new row kind fails to compile here
   * until it is given a number. onCreateViewHolder must then be given a branch for that number by
   * hand.
   */
  override fun getItemViewType(position: Int): Int = when(getItem(position)) {
    is SponsorListItem.Header -> 0
    is SponsorListItem.SponsorText -> 1
    is SponsorListItem.FeaturedSponsor -> 2
    is SponsorListItem.Sponsor -> 3
  }

  /**
   * Each cast holds only because the holder was created for the view type of this same position. A
   * mismatch between the when blocks would throw ClassCastException. Only the header bind also
   * receives the position.
   */
  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    when(val item = getItem(position)) {
      is SponsorListItem.Header -> (viewHolder as SponsorHeaderViewHolder).bindHeader(item, position)
      is SponsorListItem.SponsorText -> (viewHolder as SponsorButtonViewHolder).bindSponsorItem(item)
      is SponsorListItem.FeaturedSponsor -> (viewHolder as SponsorViewHolder).bindSponsor(item.sponsor)
      is SponsorListItem.Sponsor -> (viewHolder as SponsorCardViewHolder).bindSponsor(item.sponsor)
    }
  }

  sealed class SponsorListItem {
    data class Header(val headerText: String, val showMargin: Boolean): SponsorListItem()
    data class SponsorText(val sponsor: Exhibitor): SponsorListItem()
    data class Sponsor(val sponsor: Exhibitor): SponsorListItem()
    data class FeaturedSponsor(val sponsor: Exhibitor, val showBorder: Boolean = false): SponsorListItem()
  }

  class SponsorItemDiffCallback: DiffUtil.ItemCallback<SponsorListItem>() {
    /**
     * Two items match only when they are the same subclass. Headers match on their text, and
     * sponsor rows match on Exhibitor equality. For example, the same sponsor moving from Sponsor
     * to FeaturedSponsor counts as a removal plus an insertion.
     */
    override fun areItemsTheSame(oldItem: SponsorListItem, newItem: SponsorListItem): Boolean {
      return when(oldItem) {
        is SponsorListItem.Header -> newItem is SponsorListItem.Header && oldItem.headerText == newItem.headerText
        is SponsorListItem.FeaturedSponsor -> newItem is SponsorListItem.FeaturedSponsor && oldItem.sponsor == newItem.sponsor
        is SponsorListItem.Sponsor -> newItem is SponsorListItem.Sponsor && oldItem.sponsor == newItem.sponsor
        is SponsorListItem.SponsorText -> newItem is SponsorListItem.SponsorText && oldItem.sponsor == newItem.sponsor
      }
    }

    /**
     * This is called only after areItemsTheSame returns true. Headers compare their text, and
     * sponsor rows compare only the Exhibitor id. The showMargin and showBorder flags are not part
     * of the comparison.
     */
    override fun areContentsTheSame(oldItem: SponsorListItem, newItem: SponsorListItem): Boolean {
      return when(oldItem) {
        is SponsorListItem.Header -> newItem is SponsorListItem.Header && oldItem.headerText == newItem.headerText
        is SponsorListItem.FeaturedSponsor -> newItem is SponsorListItem.FeaturedSponsor && oldItem.sponsor.id == newItem.sponsor.id
        is SponsorListItem.Sponsor -> newItem is SponsorListItem.Sponsor && oldItem.sponsor.id == newItem.sponsor.id
        is SponsorListItem.SponsorText -> newItem is SponsorListItem.SponsorText && oldItem.sponsor.id == newItem.sponsor.id
      }
    }
  }
}
