/*
 * Wraps the Exhibitor-to-SponsorInfo conversion as a function object so it can be passed directly
 * to mapIterable.
 */
package com.google.cloud.next.sponsorsearch

import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.sponsor.model.SponsorInfo

object SponsorItemMapper : (Exhibitor) -> SponsorInfo {
    override fun invoke(sponsor: Exhibitor): SponsorInfo {
        return sponsor.mapToSponsorListItemData()
    }
}
