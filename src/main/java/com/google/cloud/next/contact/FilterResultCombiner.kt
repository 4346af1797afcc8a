/*
 * Merges a filter-group result with a set of extra groups: it applies AttendeeTypeSortFilter to
 * the value through mapSuccess, which appends the set's groups and sorts the whole list by order.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.result.Result
import com.google.cloud.next.sessions.FilterGroup
import io.reactivex.functions.BiFunction

class FilterResultCombiner :
    BiFunction<Result<List<FilterGroup>>, Set<FilterGroup>, Result<List<FilterGroup>>> {

    override fun apply(
        groupResult: Result<List<FilterGroup>>,
        attendeeTypeSpeakerFilters: Set<FilterGroup>
    ): Result<List<FilterGroup>> {

        return groupResult.mapSuccess(AttendeeTypeSortFilter(attendeeTypeSpeakerFilters))
    }
}
