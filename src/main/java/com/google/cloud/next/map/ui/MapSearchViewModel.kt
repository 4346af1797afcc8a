/*
 * Chooses the fragment the map tab shows by combining the event's map configuration with the
 * latest search text. Configurations from the repository are filtered to present ones, unwrapped
 * and deduplicated, while setSearchText feeds a BehaviorSubject. On each combined change, alerts
 * are dismissed and a new fragment factory goes into fragmentSubject, which views read through
 * fragmentFlowable. Nothing is emitted until both a configuration and a first setSearchText call
 * have arrived.
 */
package com.google.cloud.next.map.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import com.google.common.base.Optional
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class MapSearchViewModel @Inject constructor(
    asyncDataRequesterController: AlertViewModel,
    eventRepository: EventRepository
) : BaseViewModel(), MapSearchView {

    private val requesterController = asyncDataRequesterController
    private val menuLiveData = MutableLiveData<Int>(R.menu.empty)
    private val titleLiveData = MutableLiveData<Int>(R.string.map_title)
    /**
     * BehaviorSubject replays the latest fragment factory to each new subscriber.
     */
    private val fragmentSubject: BehaviorSubject<() -> BaseFragment> = BehaviorSubject.create()
    override val fragmentFlowable: Flowable<() -> BaseFragment> = fragmentSubject.toFlowableLatest()
    private val searchTextSubject = BehaviorSubject.create<Optional<String>>()

    override val viewModel: AlertViewModel
        get() = requesterController
    override val menu: LiveData<Int>
        get() = menuLiveData
    override val title: LiveData<Int>
        get() = titleLiveData

    /**
     * Null text becomes Optional.absent because RxJava streams cannot carry null; the subscriber
     * turns it back into null with orNull().
     */
    override fun setSearchText(text: String?) = searchTextSubject.onNext(Optional.fromNullable(text))

    init {
        resetAlerts()
        val mapConfigFlowable = eventRepository.fetchMapConfiguration()
            .filter(HasValueFilter)
            .map(ValueUnwrapper)
            .distinctUntilChanged()

        // distinctUntilChanged drops a repeat of the same text, so resubmitting an identical query
        // does not rebuild the fragment.
        val searchTextFlowable = searchTextSubject.toFlowableLatest().distinctUntilChanged()
        Flowables.combineLatest(mapConfigFlowable, searchTextFlowable)
            .applyIOSchedulers()
            .subscribe {
                dismissAlerts()
                fragmentSubject.onNext(createFragment(it.first, it.second.orNull()))
            }
            .addTo(disposables)
    }

    /**
     * INTERACTIVE maps get a MapFragment carrying the search text; every other map type uses
     * DefaultFragmentFactory, which ignores the text.
     */
    private fun createFragment(mapConfig: MapConfiguration, searchText: String?): () -> BaseFragment = when (mapConfig.mapType) {
        MapConfiguration.MapType.INTERACTIVE -> {
            { MapFragment.newInstance(searchText) }
        }
        else -> {
            DefaultFragmentFactory
        }
    }

}
