/*
 * Keeps a screen's tab state as LiveData: the current content, the selected tab and whether tabs
 * are visible. Subclasses write through the protected mutable getters, while observers read the
 * read-only views.
 */
package com.google.cloud.next.appbar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import java.io.Serializable

abstract class TabsViewModel : BaseViewModel(), Serializable, AppBarAwareViewModel {
    private val _contentData = MutableLiveData<TabContentData>()
    /**
     * Observers are notified only when new content differs from the last value, judged by
     * data-class equality of the tab list.
     */
    val contentData: LiveData<TabContentData> = Transformations.distinctUntilChanged(_contentData)
    private val _selectedTab = MutableLiveData<SelectedTab>()
    val selectedTab = _selectedTab as LiveData<SelectedTab>
    private val _tabsVisible = MutableLiveData<Boolean>()
    val tabsVisible = _tabsVisible as LiveData<Boolean>

    open val maxTabs: Int = 6
    open val minTabs: Int = 2

    /**
     * This base version ignores name, and setting value directly requires the main thread.
     */
    open fun selectTab(index: Int, name: String, isInitialTab: Boolean = false) {
        _selectedTab.value = SelectedTab(index, isInitialTab)
    }

    protected val mutableSelectedTab: MutableLiveData<SelectedTab>
        get() = _selectedTab

    protected val mutableTabContentData: MutableLiveData<TabContentData>
        get() = _contentData

    protected val mutableTabsVisible: MutableLiveData<Boolean>
        get() = _tabsVisible

    data class SelectedTab(val index: Int, val initialTab: Boolean)
    data class TabContentData(val tabData: List<TabData>)
}
