/*
 * Shows an Exhibitor as a row with a name label and a logo image, and reports taps anywhere on the
 * row to the SponsorClickListener. A non-empty logo string is loaded, and on success the name is
 * set not present. On error, or with no logo, the image is set not present and the name is shown.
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

class SponsorViewHolder(
    itemView: View,
    private val sponsorListItemClickListener: SponsorClickListener
) : RecyclerView.ViewHolder(itemView) {
    fun bindSponsor(sponsor: Exhibitor) {
        // Name presence is restored at the start of each bind, since this holder may be reused
        // after a logo load hid it.
        itemView.findViewById<TextView>(ViewIds.sponsor_name).setPresent(true)

        itemView.setOnClickListener {
            sponsorListItemClickListener.onSponsorClick(sponsor)
        }

        itemView.findViewById<TextView>(ViewIds.sponsor_name).text = sponsor.name
        // The sponsor's name doubles as the logo's content description, so the image carries a
        // label even when the name text is not present.
        itemView.findViewById<ImageView>(ViewIds.sponsor_logo).contentDescription = sponsor.name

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
