/*
 * Binds one Exhibitor to a card row, and a tap anywhere on the item view reports the sponsor to
 * the SponsorClickListener. The logo and the name label trade places. With a non-empty logo string
 * the image is loaded and the name is set not present once the load succeeds. An empty logo string
 * or a failed load leaves only the name present.
 */
package com.google.cloud.next.sponsors.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.ViewIds
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.sponsor.list.SponsorClickListener
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent
import timber.log.Timber

class SponsorCardViewHolder(
    itemView: View,
    private val sponsorListItemClickListener: SponsorClickListener
) : RecyclerView.ViewHolder(itemView) {
    fun bindSponsor(sponsor: Exhibitor) {
        // The name is reset first because a recycled holder may still carry setPresent(false) on
        // the name from an earlier successful logo load.
        itemView.findViewById<TextView>(ViewIds.sponsor_name).setPresent(true)

        itemView.setOnClickListener {
            sponsorListItemClickListener.onSponsorClick(sponsor)
        }

        itemView.findViewById<TextView>(ViewIds.sponsor_name).text = sponsor.name
        itemView.findViewById<ImageView>(ViewIds.sponsor_logo).contentDescription = sponsor.name

        // An empty logo string skips loading entirely and falls through to the name-only layout.
        if (sponsor.logo.isNotEmpty()) {
            Timber.d("sponsor logo url: ${sponsor.logo}")
            val sponsorLogoView = itemView.findViewById<ImageView>(ViewIds.sponsor_logo)
            sponsorLogoView.setPresent(true)
            sponsorLogoView.loadImage(
                sponsor.logo,
                fit = true,
                onSuccess = {
                    itemView.findViewById<TextView>(ViewIds.sponsor_name).setPresent(false)
                },
                onError = {
                    itemView.findViewById<ImageView>(ViewIds.sponsor_logo).setPresent(false)
                    itemView.findViewById<TextView>(ViewIds.sponsor_name).setPresent(true)
                }
            )
        } else {
            itemView.findViewById<ImageView>(ViewIds.sponsor_logo).setPresent(false)
            itemView.findViewById<TextView>(ViewIds.sponsor_name).setPresent(true)
        }
    }
}
