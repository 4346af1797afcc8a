/*
 * Serves speakers and speaker filters as reactive streams of Result by mapping two flowables that
 * are fetched from SessionApi once, when the repository is built, and reused by every call.
 * fetchFilterGroups adds synthetic subcategory and product groups to the fetched groups, and
 * fetchFilters and fetchSelectedFilters both build on that output. fetchSelectedFilters also
 * combines it with the user's saved filter ids from UserRepository. The speaker methods filter the
 * shared speaker list by id or keynote flag. A Failure is passed on unchanged rather than mapped.
 */
package com.google.cloud.next.speakers

import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.UserRepository
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SpeakerRepositoryImpl @Inject constructor(
    private val firestoreDatasource: SessionApi,
    private val userRepository: UserRepository
) : SpeakerRepository {

    /**
     * Fetched a single time, at construction, and shared by every fetchSpeaker and fetchSpeakers
     * call.
     */
    private val speakersFlowable: Flowable<Result<List<SpeakerDetail>>> =
        firestoreDatasource.fetchSpeakers()

    /**
     * For each config data object convert it to filter group data.
     */
    private val speakerFiltersFlowable: Flowable<Result<List<FilterGroupData>>> =
        firestoreDatasource.fetchSpeakerFilters().map { filterGroups ->
            filterGroups.mapSuccess { filterGroups -> filterGroups?.map { it.mapToFilterGroupData() } }
        }

    override fun fetchFilterGroups(): Flowable<Result<List<FilterGroupData>>> {
        return speakerFiltersFlowable.map { result ->
            when (result) {
                is Success -> {
                    // Copied into a mutable list so the synthetic groups can be appended after the
                    // fetched ones.
                    val filterGroups = (result.value ?: emptyList()).toMutableList()
                    val subcategories = ArrayList<FilterData>()
                    val products = ArrayList<FilterData>()
                    filterGroups.forEach {
                        it.filters.forEach {
                            it.subcategories?.let { subcategories.addAll(it) }
                            it.products?.let { products.addAll(it) }
                        }
                    }
                    // The subcategory list can only be non-empty when at least one group exists,
                    // so last() below has an element to return.
                    if (subcategories.isNotEmpty()) {
                        if (subcategories.size > 1) {
                            // Sorting happens before distinctBy, so when entries share a value,
                            // the one whose name sorts first is kept and name order is preserved.
                            subcategories.sortBy { it.name }
                        }
                        val filterGroupData = FilterGroupData(
                            name = "",
                            nameRes = MessageResource(R.string.filters_header_subcategory),
                            filters = subcategories.distinctBy { it.value },
                            order = filterGroups.last().order + 1
                        )
                        filterGroups.add(filterGroupData)
                    }
                    if (products.isNotEmpty()) {
                        if (products.size > 1) {
                            products.sortBy { it.name }
                        }

                        val filterGroupData = FilterGroupData(
                            name = "",
                            nameRes = MessageResource(R.string.filters_header_product),
                            filters = products.distinctBy { it.value },
                            order = filterGroups.last().order + 1
                        )

                        filterGroups.add(filterGroupData)
                    }

                    Success(filterGroups)
                }

                is Failure -> {
                    result
                }
            }
        }
    }

    override fun fetchFilters(): Flowable<Result<List<FilterData>>> {
        // Works from fetchFilterGroups, so the synthetic subcategory and product filters are
        // included.
        return fetchFilterGroups().map { filterGroups ->
            when (filterGroups) {
                is Success -> {
                    val filters = ArrayList<FilterData>()
                    filterGroups.value?.forEach {
                        it.filters.forEach {
                            filters.add(it)
                        }
                    }
                    // Filters from different groups that share a value are reduced to the first
                    // one met.
                    Success(filters.distinctBy { it.value })
                }

                is Failure -> filterGroups
            }
        }
    }

    override fun fetchSelectedFilters(): Flowable<Result<List<FilterData>>> {
        // Emits again whenever either the saved ids or the filter groups change, pairing the
        // latest value of each.
        return Flowable.combineLatest(
            userRepository.fetchSelectedSpeakerFilterIds()
                .observeOn(Schedulers.io()),
            fetchFilterGroups()
                .distinctUntilChanged()
                .observeOn(Schedulers.io()),
            { selectedFilterIds: Set<String>, filterGroups: Result<List<FilterGroupData>> ->
                when (filterGroups) {
                    is Failure -> {
                        // Rewrapped because the lambda must return a list-of-filters Result, not
                        // the filter-group type.
                        Failure(filterGroups.nextError)
                    }

                    is Success -> {
                        val filters = ArrayList<FilterData>()
                        (filterGroups.value ?: emptyList()).forEach {
                            filters.addAll(it.filters)
                        }

                        val selectedFilters = ArrayList<FilterData>()
                        // Output follows the order of the saved ids. An id with no matching filter
                        // value is dropped, and when several filters share a value, find takes the
                        // first.
                        selectedFilterIds.forEach { filterId ->
                            val foundFilter = filters.find { it.value == filterId }
                            if (foundFilter != null) {
                                // Returns a checked copy and leaves the filter in the shared list
                                // unchanged.
                                val selectedFilter = foundFilter.copy(isChecked = true)
                                selectedFilters.add(selectedFilter)
                            }
                        }

                        Success(selectedFilters)
                    }
                }
            }
        )
    }

    /**
     * On Success with no matching id, the result wraps a null value instead of a Failure.
     */
    override fun fetchSpeaker(speakerId: String, URL_Name: String?): Flowable<Result<SpeakerDetail>> {
        return speakersFlowable.map { speakerDetails: Result<List<SpeakerDetail>> ->
            when (speakerDetails) {
                is Success -> Success<SpeakerDetail>((speakerDetails.value ?: emptyList()).firstOrNull { speaker ->
                    speaker.id == speakerId
                })

                is Failure -> Failure(speakerDetails.nextError)
            }
        }
    }

    override fun fetchSpeakers(speakerType: SpeakerFilter): Flowable<Result<List<SpeakerDetail>>> {
        return speakersFlowable.map { result: Result<List<SpeakerDetail>> ->
            when(result) {
                is Success -> result.copy((result.value ?: emptyList()).filter { speaker ->
                    speaker.is_keynote == (speakerType == SpeakerFilter.KEYNOTE)
                })
                is Failure -> result
            }
        }
    }

    override fun fetchSpeakers(): Flowable<Result<List<SpeakerDetail>>> {
        return speakersFlowable
    }

    override fun fetchSpeakers(ids: List<String>): Flowable<Result<List<SpeakerDetail>>> {
        return speakersFlowable.map { result: Result<List<SpeakerDetail>> ->
            when(result) {
                is Success -> result.copy((result.value ?: emptyList()).filter { speaker ->
                    ids.contains(speaker.id)
                })
                is Failure -> result
            }
        }
    }
}
