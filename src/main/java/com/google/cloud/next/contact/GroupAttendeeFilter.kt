/*
 * Turns a map keyed by attendee type into one group list per entry, in map iteration order. In
 * each group, only options tagged with at least one attendee type that is a key of the map are
 * kept.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.result.Success
import com.google.cloud.next.result.Result
import com.google.cloud.next.sessions.FilterGroup
import io.reactivex.functions.Function

object GroupAttendeeFilter :
    Function<Map<String, Result<List<FilterGroup>>>, List<List<FilterGroup>>> {

    // Keeps only the options that apply to at least one of the map's attendee types
    override fun apply(groupsMap: Map<String, Result<List<FilterGroup>>>): List<List<FilterGroup>> {

        val attendees = groupsMap.keys

        return groupsMap.entries.map { groupEntry ->
            val groups = (groupEntry.value as? Success)?.value ?: emptyList()
            groups.map { group ->
                group.copy(options = group.options.filter {
                    it.attendee_types.any {
                        return@any attendees.contains(
                            it
                        )
                    }
                })
            }
        }
    }
}
