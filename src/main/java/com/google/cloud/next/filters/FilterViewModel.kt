package com.google.cloud.next.filters

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.filters.ui.FilterGroupAdapter
import com.google.cloud.next.filter.FilterData

/**
 * Shared by the session and speaker filter screens. FilterFragment picks the implementation from
 * ContentType.
 */
interface FilterViewModel : AlertAwareViewModel {

  val filterGroups: LiveData<List<FilterGroupAdapter.FilterGroupListItem>>
  val selectedFilterCount: LiveData<Int>
  val isClearVisible: LiveData<Boolean>

  fun setFilter(filter: FilterData, selected: Boolean)
  fun clearFilters()
}
