/*
 * Like VisibleGroupFilter, but filters with isVisibleOnMobileOption: it keeps mobile-visible
 * options, drops duplicates and preserves order.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.sessions.FilterGroup

object VisibleOptionsFilter : (FilterGroup) -> FilterGroup {

    override fun invoke(rawGroup: FilterGroup): FilterGroup {
        return rawGroup.copy(
            options = rawGroup.options.asSequence().filter(isVisibleOnMobileOption).distinct().toList()
        )
    }
}
