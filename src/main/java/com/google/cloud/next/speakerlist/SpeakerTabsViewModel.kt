/*
 * Backs the speakers screen as a two-tab layout: keynote speakers first, then session speakers,
 * each tab carrying its SpeakerFilter. It exposes fixed menu and title resources for the
 * searchable app bar. On tab selection, the base class records the selection, then an analytics
 * event is sent with the tab name.
 */
package com.google.cloud.next.speakerlist

import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SpeakerTypeGroupingClickedEvent
import com.google.cloud.next.appbar.ContentType
import com.google.cloud.next.appbar.SearchableAppBarAwareViewModel
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.appbar.TypedContent
import com.google.cloud.next.screens.Tab
import com.google.cloud.next.speakers.SpeakerFilter
import com.google.cloud.next.tabs.SpeakerTab
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

/** Root view model that displays a tab layout for speakers */
class SpeakerTabsViewModel @Inject constructor(
    asyncDataRequesterController: AlertViewModel,
    private val analyticsManager: AnalyticsTracker
) : TabsViewModel(), SearchableAppBarAwareViewModel, TypedContent {

  override val viewModel = asyncDataRequesterController

  override val screenType = Tab.SPEAKERS
  override val contentType = ContentType.SPEAKERS

  init {
    // Tab order sets the indices selectTab receives: 0 is keynote, 1 is session.
    mutableTabContentData.value =
        TabsViewModel.TabContentData(
            listOf(
                StandardTabData(SpeakerTab(SpeakerFilter.KEYNOTE, R.string.speakers_tab_keynoteSpeakers)),
                StandardTabData(SpeakerTab(SpeakerFilter.SESSION, R.string.speakers_tab_sessionSpeakers))
            )
        )
  }

  /** The menu for the speakers screen */
  private val menuResId = MutableLiveData(R.menu.menu_speaker_list)
  override val menu get() = menuResId

  private val titleResId = MutableLiveData(R.string.nav_speakers)
  override val title = titleResId

  override fun selectTab(index: Int, name: String, shouldNotify: Boolean) {
    // The caller's shouldNotify flag is not forwarded; the base class always receives false.
    super.selectTab(index, name, false)
    // getOrNull turns an out-of-range index into null, so no analytics event is sent for it.
    val tab = mutableTabContentData.value?.tabData?.getOrNull(index)?.contentType
    if (tab is SpeakerTab) {
      analyticsManager.trackEvent(SpeakerTypeGroupingClickedEvent(name))
    }
  }
}
