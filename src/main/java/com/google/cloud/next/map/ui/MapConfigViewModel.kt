/*
 * Loads the event's map configuration once, when constructed, and turns each of its areas into a
 * static-map tab published through the inherited tab content. The app bar keeps an empty menu and
 * the map title.
 */
package com.google.cloud.next.map.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.tabs.StaticMapTab
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class MapConfigViewModel @Inject constructor(
        override val viewModel: AlertViewModel,
        eventRepository: EventRepository
) : TabsViewModel() {

    /**
     * Upper limit on tabs, reported to the base tab view model.
     */
    override val maxTabs = 4

    init {
        eventRepository.fetchMapConfiguration()
                .applyCommonSchedulers()
                .subscribe { config ->
                    // Creates the tabs
                    val tabContent = config.orNull()
                            ?.areas?.map { StandardTabData(StaticMapTab(it)) }
                            ?: emptyList()

                    mutableTabContentData.value = TabsViewModel.TabContentData(tabContent)
                }
                .addTo(disposables)
    }

    private val menuId: MutableLiveData<Int> = MutableLiveData<Int>(R.menu.empty)

    private val titleId: MutableLiveData<Int> = MutableLiveData<Int>(R.string.map_title)


    override val menu: LiveData<Int> get() = menuId
    override val title: LiveData<Int> get() = titleId
}
