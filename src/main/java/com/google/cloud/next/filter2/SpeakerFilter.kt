/*
 * Keeps the speakers whose categories match every applied filter type, at least one value per
 * type; unlike session filtering, SHOW_ONLY entries get no special handling and are compared as
 * category values.
 */
package com.google.cloud.next.filter2

import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.buildFilterTypeMap

class SpeakerFilter {

    fun filter(
        allSpeakers: List<SpeakerListItemData>,
        appliedFilters: List<FilterData>,
    ): List<SpeakerListItemData> {
        var filteredSpeakers = allSpeakers
        val filtersByType = appliedFilters.buildFilterTypeMap()

        // A speaker without categories fails every type's check.
        filtersByType.forEach { (_, filters) ->
            filteredSpeakers = filteredSpeakers.filter { speaker ->
                speaker.categories.any { sessionCategory ->
                    filters.isEmpty() ||
                        filters.any { it.value == sessionCategory.value }
                }
            }
        }

        return filteredSpeakers
    }
}
