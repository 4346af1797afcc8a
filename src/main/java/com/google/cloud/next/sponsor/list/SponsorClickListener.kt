/*
 * Callback taking an Exhibitor, handed by SponsorListAdapter to its sponsor view holders.
 */
package com.google.cloud.next.sponsor.list

import com.google.cloud.next.di.exhibitor.Exhibitor

interface SponsorClickListener {
  fun onSponsorClick(sponsor: Exhibitor)
}
