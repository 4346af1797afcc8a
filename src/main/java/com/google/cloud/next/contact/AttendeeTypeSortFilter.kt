package com.google.cloud.next.contact

import com.google.cloud.next.sessions.FilterGroup

class AttendeeTypeSortFilter(
    private val attendeeTypeSpeakerFilters: Set<FilterGroup>
) : (List<FilterGroup>?) -> List<FilterGroup> {

    // Combines the groups with the attendee type speaker filters, ordered by their order value
    override fun invoke(filterList: List<FilterGroup>?): List<FilterGroup> {
        // A null list yields only the speaker filters; plus keeps duplicates, so equal groups
        // appear twice.
        return (filterList ?: emptyList()).plus(attendeeTypeSpeakerFilters).sortedWith(OrderComparator())
    }
}
