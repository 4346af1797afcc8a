/*
 * Declares speaker and filter lookups that return a Flowable of Result, so callers subscribe
 * instead of blocking. Speakers can be fetched all at once, by a list of ids, singly by id with an
 * optional link, or through a SpeakerFilter.
 */
package com.google.cloud.next.speakers

import com.google.cloud.next.result.Result
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import io.reactivex.Flowable

interface SpeakerRepository {

    fun fetchSpeakers(ids: List<String>): Flowable<Result<List<SpeakerDetail>>>

    fun fetchSpeaker(
        speakerId: String,
        link: String? = null
    ): Flowable<Result<SpeakerDetail>>

    fun fetchSpeakers(): Flowable<Result<List<SpeakerDetail>>>

    fun fetchSpeakers(filter: SpeakerFilter): Flowable<Result<List<SpeakerDetail>>>

    fun fetchFilterGroups(): Flowable<Result<List<FilterGroupData>>>

    fun fetchSelectedFilters(): Flowable<Result<List<FilterData>>>

    fun fetchFilters(): Flowable<Result<List<FilterData>>>

}
