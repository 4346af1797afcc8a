package com.google.cloud.next.di.exhibitor

import com.google.cloud.next.result.Result
import e.d.d_2

/**
 * An API for accessing sponsor information.
 */
interface SponsorApi {
    /**
     * Fetch all sponsors
     */
    fun fetchSponsors(tier: ExhibitorTier? = null): d_2<Result<List<Exhibitor>>>

    /**
     * Fetch a sponsor by their unique ID.
     */
    fun fetchSponsorById(id: String): d_2<Result<Exhibitor>>

    /**
     * Fetch all possible tiers for the event
     */
    fun fetchSponsorTiers(): d_2<Result<List<ExhibitorTier>>>
}
