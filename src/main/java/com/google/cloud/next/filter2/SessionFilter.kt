/*
 * Narrows sessions by applied filters in two passes, category filters then SHOW_ONLY options; each
 * pass replaces filteredSessions with a smaller list, so a session must satisfy every applied type
 * and option.
 */
package com.google.cloud.next.filter2

import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.sessions.SessionDetail.LifecycleState
import com.google.cloud.next.util.buildFilterTypeMap

class SessionFilter {

    fun filter(
        sessions: List<UserSessionData>,
        appliedFilters: List<FilterData>,
    ): List<UserSessionData> {
        var filteredSessions = sessions
        val filtersByType = appliedFilters.buildFilterTypeMap()

        // SHOW_ONLY entries carry options, not category values, so the category pass skips them.
        val selectedFiltersMap = filtersByType
            .filterNot { (type, _) -> type == FilterType.SHOW_ONLY }

        // One matching value per type suffices, but every type must match: with one type holding A
        // and B and another holding X, a session tagged A and Y is dropped, and one with no
        // categories never passes.
        selectedFiltersMap.forEach { (_, filters) ->
            filteredSessions = filteredSessions.filter { userSession ->
                userSession.session.categories.any { sessionCategory ->
                    filters.isEmpty() ||
                        filters.any { it.value == sessionCategory.value }
                }
            }
        }

        filtersByType.run {
            get(FilterType.SHOW_ONLY)?.forEach { filter ->
                when (filter.showOnlyOption) {
                    FilterData.ShowOnlyOption.BOOKMARKED ->
                        filteredSessions = filteredSessions.filter { it.isBookmarked }
                    FilterData.ShowOnlyOption.STILL_AVAILABLE -> {
                        // A null lifecycle state fails the comparison, so the session is dropped.
                        filteredSessions = filteredSessions.filter {
                            it.session.seatingAvailability == SessionStatus.OPEN &&
                                it.session.lifecycleState
                                    ?.isBeforeOrEqual(LifecycleState.Upcoming) == true
                        }
                    }
                    FilterData.ShowOnlyOption.HAS_VIDEO ->
                        filteredSessions = filteredSessions.filter { it.session.getPrimaryMedia() != null }

                    else -> {}
                }
            }
        }

        return filteredSessions
    }
}
