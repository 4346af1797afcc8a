/*
 * Orders filter groups by their order value, lowest first, for AttendeeTypeSortFilter.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.sessions.FilterGroup

class OrderComparator : Comparator<FilterGroup> {

    override fun compare(o1: FilterGroup, o2: FilterGroup) =
        compareValues(o1.order, o2.order)
}
