package com.google.cloud.next.speakers

import com.google.cloud.next.result.Result
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import e.d.d_2

interface SpeakerRepository {

    fun fetchSpeakers(ids: List<String>): d_2<Result<List<SpeakerDetail>>>

    /**
     * link defaults to null, so callers may pass only the speaker ID.
     */
    fun fetchSpeaker(
        speakerId: String,
        link: String? = null
    ): d_2<Result<SpeakerDetail>>

    /**
     * Overloads differ by argument: none, a list of IDs, or a SpeakerFilter.
     */
    fun fetchSpeakers(): d_2<Result<List<SpeakerDetail>>>

    fun fetchSpeakers(filter: SpeakerFilter): d_2<Result<List<SpeakerDetail>>>

    fun fetchFilterGroups(): d_2<Result<List<FilterGroupData>>>

    fun fetchSelectedFilters(): d_2<Result<List<FilterData>>>

    fun fetchFilters(): d_2<Result<List<FilterData>>>

}
