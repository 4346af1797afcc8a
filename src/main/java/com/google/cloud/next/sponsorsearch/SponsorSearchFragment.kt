/*
 * Hosts the sponsor search screen on top of BaseSearchFragment. onCreate obtains a
 * SponsorSearchViewModel scoped to this fragment and builds the adapter, whose callbacks forward
 * list changes and clicks to that view model. onViewCreated wires the results RecyclerView, and
 * onViewReady, which the base class calls, starts observing search results and history clicks. The
 * adapter is created before any view exists and outlives view recreation, so it is attached again
 * on each onViewCreated.
 */
package com.google.cloud.next.sponsorsearch

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.search2.BaseSearchFragment
import com.google.cloud.next.sponsor.model.SponsorInfo

class SponsorSearchFragment : BaseSearchFragment<SponsorInfo>() {

    companion object {
        fun newInstance(): SponsorSearchFragment {
            return SponsorSearchFragment()
        }
    }

    override val searchText: String
        get() = getString(R.string.search_sponsor_prompt)

    private lateinit var resultsListAdapter: SponsorSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned in onCreate, before the adapter callbacks below are built, so they and
        // onViewReady can reach the view model through searchViewModel.
        searchViewModel = ViewModelProviders.of(this, viewModelFactory)[SponsorSearchViewModel::class.java]

        resultsListAdapter = SponsorSearchAdapter(
            onListChanged = {
                searchViewModel.onScreenResumed()
            },
            onSponsorClicked = {
                searchViewModel.onSearchResultClicked(it)
            })
    }

    override fun onDestroy() {
        // Clears the query in the view model before teardown, which also puts it back into the
        // history state where results are empty.
        searchViewModel.onSearchTextChanged("")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Vertical list; the decoration below uses the same VERTICAL orientation.
        requireView().findViewById<RecyclerView>(ViewIds.results).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.results).adapter = resultsListAdapter
        requireView().findViewById<RecyclerView>(ViewIds.results).addItemDecoration(
            SpacingItemDecoration(requireContext(), LinearLayoutManager.VERTICAL).apply {
                val spacing = resources.getDimensionPixelSize(R.dimen.spacing_normal)
                setInsets(spacing, spacing, spacing)
            })
    }

    override fun onViewReady() {
        super.onViewReady()

        // Both observers use the view as lifecycle owner. Each new result list is diffed by
        // the adapter instead of being redrawn whole.
        searchViewModel.searchResults.observe(viewLifecycleOwner, Observer {
            resultsListAdapter.submitList(it)
        })

        searchViewModel.historyClickEvents.observe(viewLifecycleOwner, Observer { sponsorId ->
            sponsorId?.let { navigator?.openSponsorDetail(it) }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // activity!! requires the fragment to be attached, which holds when onActivityCreated
        // runs.
        analyticsManager.trackScreen(activity!!, AnalyticsTracker.Screen.SEARCH_SPONSOR)
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Only calls super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
