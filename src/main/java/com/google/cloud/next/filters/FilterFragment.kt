/*
 * Shows the filter groups for either sessions or speakers and forwards each selection change to a
 * filter view model. newInstance stores the ContentType in the arguments, and onCreate reads it
 * back to fetch the fragment-scoped SessionFilterPresenter or SpeakerFilterPresenter. onCreate
 * also fetches an activity-scoped SessionSearchViewModel as the app bar model. Adapter taps go to
 * setFilter, and the clear button goes to clearFilters. onViewReady observes the groups, the
 * selected count and the clear visibility, then pushes them into the list, the title, the app bar
 * and the clear button.
 */
package com.google.cloud.next.filters

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarViewModel
import com.google.cloud.next.appbar.SessionSearchViewModel
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.appbar.ScreenHost
import com.google.cloud.next.appbar.ContentType
import com.google.cloud.next.filters.ui.FilterGroupAdapter
import com.google.cloud.next.util.setPresent

class FilterFragment : BaseFragment() {

  override val layoutId: Int = R.layout.fragment_filter

  private lateinit var filterGroupListAdapter: FilterGroupAdapter
  private lateinit var filterViewModel: FilterViewModel
  private lateinit var appBarViewModel: AppBarViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The lambda reads filterViewModel only when a tap arrives, so it is fine that the field is
    // assigned a few lines later; it is set before any view exists.
    filterGroupListAdapter = FilterGroupAdapter { filterData, isLiked ->
      // Handle event when filter is select/deselect.
      filterViewModel.setFilter(filterData, isLiked)
    }

    // Scoped to the activity rather than the fragment, so this instance is the one the activity's
    // other screens get from the same factory.
    appBarViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
      SessionSearchViewModel::class.java)

    // The cast is to a non-null type, so a fragment created without newInstance, and so with no
    // argument, throws here.
    val type = arguments?.getSerializable(filterMenuType) as ContentType
    // The when is exhaustive over ContentType. Any new type needs its own branch here.
    filterViewModel = when (type) {
      ContentType.SESSIONS ->
        ViewModelProviders.of(this, viewModelFactory).get(SessionFilterPresenter::class.java)
      ContentType.SPEAKERS ->
        ViewModelProviders.of(this, viewModelFactory).get(SpeakerFilterPresenter::class.java)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Handle tap on close.
    requireView().findViewById<ImageView>(ViewIds.close).setOnClickListener {
      (activity as ScreenHost).drawerLayout.closeDrawer(Gravity.END)
    }

    // Handle tap on clear.
    requireView().findViewById<Button>(ViewIds.clear).setOnClickListener {
      filterViewModel.clearFilters()
    }

    setupFilterList()
  }

  private fun setupFilterList() {
    requireView().findViewById<RecyclerView>(ViewIds.filters).apply {
      layoutManager = LinearLayoutManager(this@FilterFragment.context)

      // Set null to disable update animation of list item.
      itemAnimator = null
      adapter = filterGroupListAdapter
    }
  }

  override fun onViewReady() {
    super.onViewReady()

    // Observing on viewLifecycleOwner removes these observers when the view is destroyed, so a
    // recreated view does not stack duplicates.
    filterViewModel.filterGroups.observe(viewLifecycleOwner, androidx.lifecycle.Observer { groups ->
      filterGroupListAdapter.submitList(groups)
    })
    filterViewModel.selectedFilterCount.observe(viewLifecycleOwner, androidx.lifecycle.Observer { count ->
      requireView().findViewById<TextView>(ViewIds.title).text = if (count == 0) {
        getString(R.string.filters_selectedFilterCountTitle_zero)
      } else {
        getString(R.string.filters_selectedFilterCountTitle_nonZero, count)
      }
      // The same count is also passed to the app bar model on every change.
      appBarViewModel.setSelectedTab(count)
    })
    filterViewModel.isClearVisible.observe(viewLifecycleOwner, androidx.lifecycle.Observer { clearVisible ->
      requireView().findViewById<Button>(ViewIds.clear).setPresent(clearVisible)
    })
  }

  override fun refreshData() {}

  companion object FilterFragmentFactory {
    /**
     * The single key that newInstance writes and onCreate reads.
     */
    private const val filterMenuType: String = "filter_menu_type"

    fun newInstance(type: ContentType): FilterFragment {
      return FilterFragment().apply {
        arguments = bundleOf(filterMenuType to type)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
