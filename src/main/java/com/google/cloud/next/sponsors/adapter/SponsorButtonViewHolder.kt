/*
 * Binds a SponsorText list item to a button row: the button shows the sponsor's name, and a tap
 * hands that sponsor to the SponsorClickListener given at construction.
 */
package com.google.cloud.next.sponsors.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.cloud.next.ViewIds
import com.google.cloud.next.sponsor.list.SponsorClickListener
import com.google.cloud.next.sponsor.list.SponsorListAdapter

class SponsorButtonViewHolder(
    itemView: View,
    private val sponsorListItemClickListener: SponsorClickListener
) : RecyclerView.ViewHolder(itemView) {
    private val nameButton: TextView = itemView.findViewById<MaterialButton>(ViewIds.sponsor_name)

    fun bindSponsorItem(sponsorListItem: SponsorListAdapter.SponsorListItem.SponsorText) {
        // The listener is replaced on every bind, so a recycled holder reports only the sponsor it
        // was last bound to.
        itemView.findViewById<MaterialButton>(ViewIds.sponsor_name).setOnClickListener {
            sponsorListItemClickListener.onSponsorClick(sponsorListItem.sponsor)
        }
        nameButton.text = sponsorListItem.sponsor.name
    }
}
