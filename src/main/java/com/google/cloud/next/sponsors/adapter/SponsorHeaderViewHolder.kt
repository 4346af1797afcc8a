/*
 * Binds a letter header row in the sponsor list, setting its text and adjusting its margins from
 * the item's showMargin flag and its adapter position.
 */
package com.google.cloud.next.sponsors.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.ViewIds
import com.google.cloud.next.sponsor.list.SponsorListAdapter

class SponsorHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val headerText: TextView = itemView.findViewById<TextView>(ViewIds.tv_sponsor_letter_header)

    fun bindHeader(header: SponsorListAdapter.SponsorListItem.Header, index: Int) {
        headerText.text = header.headerText
        // With showMargin, only the first row (index 0) loses its top margin, and any other index
        // keeps the layout's margins. Without it, both margins become zero.
        if (header.showMargin) {
            if (index == 0) {
                headerText.layoutParams = (headerText.layoutParams as RecyclerView.LayoutParams).apply {
                    topMargin = 0
                }
            }
        } else {
            headerText.layoutParams = (headerText.layoutParams as RecyclerView.LayoutParams).apply {
                topMargin = 0
                bottomMargin = 0
            }
        }
    }
}
