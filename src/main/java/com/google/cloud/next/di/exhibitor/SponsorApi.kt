package com.google.cloud.next.di.exhibitor

import com.google.cloud.next.result.Result
import io.reactivex.Flowable

/**
 * An API for accessing sponsor information.
 */
interface SponsorApi {
    /**
     * Fetch all sponsors
     */
    fun fetchSponsors(tier: ExhibitorTier? = null): Flowable<Result<List<Exhibitor>>>

    /**
     * Fetch a sponsor by their unique ID.
     */
    fun fetchSponsorById(id: String): Flowable<Result<Exhibitor>>

    /**
     * Fetch all possible tiers for the event
     */
    fun fetchSponsorTiers(): Flowable<Result<List<ExhibitorTier>>>
}
