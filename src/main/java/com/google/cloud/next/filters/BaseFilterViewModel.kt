package com.google.cloud.next.filters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.filters.ui.FilterGroupAdapter
import com.google.cloud.next.filter.FilterData

abstract class BaseFilterViewModel : BaseViewModel(), FilterViewModel {

  private val filterGroupsData = MutableLiveData<List<FilterGroupAdapter.FilterGroupListItem>>()
  override val filterGroups: LiveData<List<FilterGroupAdapter.FilterGroupListItem>>
    get() = filterGroupsData
  private val selectedCount = MutableLiveData<Int>()
  override val selectedFilterCount: LiveData<Int>
    get() = selectedCount
  override val isClearVisible: LiveData<Boolean>
    get() = clearEnabled
  private val clearEnabled = MutableLiveData<Boolean>()

  /**
   * Subclasses write groups through this, while observers only see the read-only filterGroups.
   */
  protected val filterGroupsMutable: MutableLiveData<List<FilterGroupAdapter.FilterGroupListItem>>
    get() = filterGroupsData

  /**
   * Sets both values from the same list, so the count and the clear button always agree. Empty
   * gives 0 and hidden; three filters give 3 and visible. Posted, since the filter streams call
   * this on a background thread.
   */
  protected fun updateCounts(
    selectedFilters: List<FilterData>
  ) {
    selectedCount.postValue(selectedFilters.size)
    clearEnabled.postValue(selectedFilters.isNotEmpty())
  }
}
