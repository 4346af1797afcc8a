/*
 * Supplies the connect screen's app bar data and two tabs, one for scanning a code and one for
 * showing one's own code, and logs an analytics event when either is selected. The tab list is
 * published once at construction into the inherited tab content holder, and selectTab reads it
 * back to decide which event to send.
 */
package com.google.cloud.next.injection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.tabs.MyCodeTab
import com.google.cloud.next.tabs.ScanCodeTab
import javax.inject.Inject

class ConnectViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val analyticsManager: AnalyticsTracker) : TabsViewModel(), AppBarAwareViewModel {
  private val menuId = MutableLiveData<Int>(R.menu.empty)
  private val titleId = MutableLiveData<Int>(R.string.connect_title)
  /**
   * The value 1 is exposed as minTabs and is not used as a selected index here.
   */
  private val defaultTabIndex: Int = 1

  override val menu: LiveData<Int> get() = menuId
  override val title: LiveData<Int> get() = titleId
  override val minTabs: Int get() = defaultTabIndex
  override val viewModel: AlertViewModel
    get() = asyncDataRequesterController


  init {
    val tabs = mutableListOf<TabData>()
    tabs.add(StandardTabData(ScanCodeTab(R.string.connect_scanCodeTab_title)))
    tabs.add(StandardTabData(MyCodeTab(R.string.connect_myCodeTab_title)))
    mutableTabContentData.setValue(TabsViewModel.TabContentData(tabs))
  }

  override fun selectTab(tabIndex: Int, name: String, initialAppLaunch: Boolean) {
    // After the base selection, the index is looked up with getOrNull, so an out-of-range index or
    // missing tab content sends no event; index 0 logs the scan event and index 1 the show-code
    // event.
    super.selectTab(tabIndex, name, initialAppLaunch)
    (mutableTabContentData.value as TabsViewModel.TabContentData?)?.tabData?.getOrNull(tabIndex)?.let { tabData ->
      if (tabData.contentType is ScanCodeTab) {
        analyticsManager.trackEvent(AnalyticsTracker.ScanCodeOpenedEvent())
      } else if (tabData.contentType is MyCodeTab) {
        analyticsManager.trackEvent(AnalyticsTracker.ShowCodeOpenedEvent())
      }
    }
  }
}
