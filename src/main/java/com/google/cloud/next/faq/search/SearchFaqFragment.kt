/*
 * Presents FAQ search on top of a shared base search fragment. onCreate obtains FaqSearchViewModel
 * and builds the results adapter, whose callbacks route list changes and row taps back into the
 * view model. onViewCreated installs that adapter on the results RecyclerView. onViewReady then
 * feeds search results into it and turns history click events into FAQ detail navigation. Because
 * the adapter is lateinit, onCreate must run before the view callbacks that use it.
 */
package com.google.cloud.next.faq.search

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
import com.google.cloud.next.faq.FaqItemData
import com.google.cloud.next.search2.BaseSearchFragment

class SearchFaqFragment : BaseSearchFragment<FaqItemData>() {

    /**
     * Created in onCreate and reused across view recreations, since the fragment outlives its
     * views.
     */
    private lateinit var resultsListAdapter: FaqResultsAdapter

    companion object {

        fun newInstance(): SearchFaqFragment {
            return SearchFaqFragment()
        }
    }

    override val searchText: String get() {
        return getString(R.string.search_faq_prompt)
    }

    override fun onViewReady() {
        super.onViewReady()

        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, even though
        // the adapter itself survives.
        searchViewModel.searchResults.observe(viewLifecycleOwner, Observer { resultsListAdapter.submitList(it) })

        // The event carries a FAQ item id. If the id is null or there is no navigator, nothing
        // happens.
        searchViewModel.historyClickEvents.observe(viewLifecycleOwner, Observer { faqItemId ->
            faqItemId?.let { navigator?.openFaqDetail(it) }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // activity!! throws if the fragment is not attached at this point.
        analyticsManager.trackScreen(activity!!, AnalyticsTracker.Screen.SEARCH_FAQ)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        searchViewModel =
                ViewModelProviders.of(this, viewModelFactory)[FaqSearchViewModel::class.java]

        // Each diffed list change calls onScreenResumed, and each row tap forwards the item id to
        // onSearchResultClicked.
        resultsListAdapter = FaqResultsAdapter(
            onListChanged = {
                searchViewModel.onScreenResumed()
            },
            onFaqItemClicked=
            { faqItemId ->
                searchViewModel.onSearchResultClicked(faqItemId)
            })
    }

    override fun onDestroy() {
        // Resetting the text returns the view model to history mode (isHistoryEnabled becomes
        // true), and later emissions produce empty results.
        searchViewModel.onSearchTextChanged("")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager, adapter and spacing decoration are all applied to the same
        // RecyclerView, found again by ViewIds.results for each call.
        view.findViewById<RecyclerView>(ViewIds.results).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(ViewIds.results).adapter = resultsListAdapter
        view.findViewById<RecyclerView>(ViewIds.results).addItemDecoration(SpacingItemDecoration(
                requireContext(),
                LinearLayoutManager.VERTICAL).apply {
            // bottom inset keeps its default
            this.setInsets(
                    top = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                    left = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                    right = resources.getDimensionPixelSize(R.dimen.spacing_normal)
            )
        })
    }
}
