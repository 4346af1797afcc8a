/*
 * Shows sponsor search results in a RecyclerView and reports taps and list updates back through
 * the two constructor callbacks. The nested DiffUtil callback treats two rows as the same sponsor
 * by id and redraws a row only when its ScoredEntity is no longer equal. Each view holder shows
 * the sponsor's logo when one loads and falls back to the name text when the URL is empty or
 * loading fails. A click sends only the sponsor id to onSponsorClicked, and onListChanged fires
 * after every submitted list is committed.
 */
package com.google.cloud.next.sponsorsearch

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
import com.google.cloud.next.sponsor.model.SponsorInfo
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.util.disappear
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.show

class SponsorSearchAdapter(
    private val onListChanged: () -> Unit,
    private val onSponsorClicked: (String) -> Unit
) : BaseDiffAdapter<ScoredEntity<SponsorInfo>, SponsorSearchAdapter.SponsorViewHolder>(
    SponsorDiffCallback()
) {

    class SponsorDiffCallback : DiffUtil.ItemCallback<ScoredEntity<SponsorInfo>>() {
        override fun areItemsTheSame(
            oldItem: ScoredEntity<SponsorInfo>,
            newItem: ScoredEntity<SponsorInfo>
        ): Boolean {
            // Identity is the sponsor id alone, so a sponsor whose score or fields change keeps
            // its row and is animated in place instead of being removed and re-added.
            return oldItem.entity.id == newItem.entity.id
        }

        override fun areContentsTheSame(
            oldItem: ScoredEntity<SponsorInfo>,
            newItem: ScoredEntity<SponsorInfo>
        ): Boolean {
            // Relies on ScoredEntity's equals, so any field it compares, possibly including the
            // score, triggers a rebind.
            return oldItem == newItem
        }
    }

    inner class SponsorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindSponsor(scoredEntity: ScoredEntity<SponsorInfo>) {

            val sponsor = scoredEntity.entity
            itemView.findViewById<TextView>(ViewIds.name).text = sponsor.name

            // With no logo URL the name text stands in for the logo; otherwise the final
            // visibility is decided later by the load callbacks.
            if (sponsor.logoUrl.isEmpty()) {
                itemView.findViewById<ImageView>(ViewIds.logo)!!.disappear()
                itemView.findViewById<TextView>(ViewIds.name)!!.show()
            } else {
                itemView.findViewById<ImageView>(ViewIds.logo)!!
                    .loadImage(sponsor.logoUrl,
                        onSuccess = {
                            itemView.findViewById<ImageView>(ViewIds.logo)!!.setPresent(true)
                            itemView.findViewById<TextView>(ViewIds.name)!!.setPresent(false)
                        },
                        onError = {
                            itemView.findViewById<ImageView>(ViewIds.logo)!!.setPresent(false)
                            itemView.findViewById<TextView>(ViewIds.name)!!.setPresent(true)
                        })
                // Gives the logo the sponsor name as accessibility text, since the name view may
                // be hidden once the logo loads.
                itemView.findViewById<ImageView>(ViewIds.logo).apply {
                    contentDescription = sponsor.name
                }
            }

            // A new listener is set on every bind so a recycled row reports the sponsor it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(SponsorClickListener(sponsor))
        }

        inner class SponsorClickListener(private val sponsor: SponsorInfo) : View.OnClickListener {
            override fun onClick(view: View) {
                onSponsorClicked(sponsor.id)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: SponsorViewHolder, position: Int) {
        viewHolder.bindSponsor(getItem(position))
    }

    override fun onCurrentListChanged(
        previousList: MutableList<ScoredEntity<SponsorInfo>>,
        currentList: MutableList<ScoredEntity<SponsorInfo>>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        // Called after super so the list is already committed when the callback runs.
        onListChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        return SponsorViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_sponsor_search,
                parent,
                false
            )
        )
    }
}
