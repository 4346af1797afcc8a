/*
 * Loads experience sections from the repository, turns them into one tab per section ordered by
 * each section's order value, and posts them as the tab content inherited from TabsViewModel. A
 * successful result dismisses alerts, and a failure shows an error dialog. Selecting a tab first
 * defers to the parent and then tracks an analytics event when that tab's content is an
 * ExperienceTab. Menu and title are fixed resource ids exposed as LiveData for the app bar.
 */
package com.google.cloud.next.experiences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.experience.content.Section
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.appbar.TabsViewModel.TabContentData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.tabs.ExperienceTab
import com.google.cloud.next.util.applyIOSchedulers
import javax.inject.Inject

class ContentListViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    contentRepository: ExperienceRepository,
    private val analyticsManager: AnalyticsTracker
) : TabsViewModel(), AppBarAwareViewModel {

    /**
     * Hands the injected AlertViewModel to the app bar contract.
     */
    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    /**
     * Starts as the empty menu resource, and nothing in this class changes it.
     */
    private val menuIdData: MutableLiveData<Int> = MutableLiveData(R.menu.empty)
    override val menu: LiveData<Int>
        get() = menuIdData


    private val titleId = MutableLiveData(R.string.experiences_title)

    override val title: LiveData<Int>
        get() = titleId

    /**
     * Sorts ascending, so a section with order 1 becomes the tab before one with order 2.
     */
    private class SectionOrderComparator : Comparator<Section> {
        override fun compare(o1: Section, o2: Section): Int {
            return compareValues(o1.order, o2.order)
        }
    }

    override fun selectTab(index: Int, name: String, appbarExpanded: Boolean) {
        super.selectTab(index, name, appbarExpanded)

        // With no tab data yet, or an index past the end of the list, this yields null and no
        // event is tracked.
        val data = mutableTabContentData.value as TabsViewModel.TabContentData?
        val contentType = data
            ?.tabData
            ?.getOrNull(index)
            ?.contentType
        if (contentType is ExperienceTab) {
            analyticsManager.trackEvent(AnalyticsTracker.ExperienceTypeClickedEvent(contentType.tabTitle))
        }
    }

    init {
        val launchExperiencesTab = contentRepository.fetchExperiences()
        // distinctUntilChanged drops a result equal to the previous one, so the same tabs are not
        // posted twice. The subscription is kept in disposables.
        disposables.add(launchExperiencesTab.distinctUntilChanged().applyIOSchedulers()
            .subscribe { result ->
                when {
                    result is Success -> {
                        dismissAlerts()

                        val items = result.value
                        // A null value leaves the current tabs as they are, although alerts were
                        // already dismissed.
                        items?.let {
                            val experiences = items.sections.sortedWith(SectionOrderComparator())
                            val titles = experiences.map { StandardTabData(ExperienceTab(it.title)) }
                            // postValue lets this update be issued off the main thread.
                            mutableTabContentData.postValue(TabContentData(titles))
                        }

                    }
                    // Result types other than Success and Failure match neither branch and are
                    // ignored.
                    result is Failure -> {
                        showAlert(
                            DisplayDialog.showError()
                        )
                    }
                }
            })
    }
}
