/*
 * Shared search screen wiring. onCreate builds the history adapter, and onViewCreated sets up the
 * history and results lists. onViewReady then connects app bar LiveData to the SearchViewModel,
 * and that model's LiveData back to the views. Subclasses supply searchText as the app bar hint
 * and must assign the lateinit searchViewModel before screenViewModel or any callback reads it.
 * All observers use viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.google.cloud.next.search2

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.ui.common.view.ScrollStateListener
import com.google.cloud.next.util.setVisible
import javax.inject.Inject
import timber.log.Timber

/**
 * A fragment for searching, showing the search history and the search results
 */
abstract class BaseSearchFragment<T : Comparable<T>> : AppBarFragment() {
    private lateinit var historyListAdapter: SearchHistoryAdapter
    private var enabled: Boolean = false
    protected lateinit var searchViewModel : SearchViewModel<T>
    @Inject lateinit var analyticsManager: AnalyticsTracker

    abstract val searchText: String

    override val canNavigateUp: Boolean get() = enabled

    override val layoutId get() = R.layout.fragment_search

    override val screenViewModel: SearchViewModel<T> get() = searchViewModel

    override fun refreshData() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        analyticsManager.trackEvent(AnalyticsTracker.SearchShowEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.v("onCreate")

        // A tapped history entry goes both to the app bar through submitQuery and to
        // onSearchSubmitted. Its delete button calls onSearchHistoryClicked with the same text.
        historyListAdapter = SearchHistoryAdapter(
            onHistoryItemClicked = {
                appBarViewModel.apply {
                    submitQuery(it)
                }
                searchViewModel.onSearchSubmitted(it)
            },
            onDeleteHistoryItemClicked = { searchViewModel.onSearchHistoryClicked(it) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes both scroll listeners added in onViewCreated, including the ScrollStateListener.
        requireView().findViewById<RecyclerView>(ViewIds.results).clearOnScrollListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBarViewModel.setHint(searchText)

        requireView().findViewById<RecyclerView>(ViewIds.history).apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@BaseSearchFragment.context)
            adapter = historyListAdapter
        }

        requireView().findViewById<RecyclerView>(ViewIds.results).apply {
            itemAnimator = null
            addOnScrollListener(ScrollStateListener())
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only the start of a user drag on the results is reported, not the settling
                    // or idle states.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        searchViewModel.onSearchBarTapped()
                    }
                }
            })
        }
    }

    override fun onViewReady() {
        super.onViewReady()

        // Every text change in the app bar is passed unfiltered to the view model.
        appBarViewModel.searchText.observe(viewLifecycleOwner, Observer {
            searchViewModel.onSearchTextChanged(it)
        })

        // Leaving search in the app bar makes the view model refresh its search.
        appBarViewModel.searchExitEvent.observe(viewLifecycleOwner, Observer { searchViewModel.refreshSearch() })

        searchViewModel.resultsVisible.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RecyclerView>(ViewIds.results).setVisible(it)
        })
        // A close event scrolls the results back to the first item. The cast throws unless the
        // layout gives the results list a LinearLayoutManager, since none is set here.
        searchViewModel.closeEvent.observe(viewLifecycleOwner, Observer {
            (requireView().findViewById<RecyclerView>(ViewIds.results).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        })

        searchViewModel.historyVisible.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RecyclerView>(ViewIds.history).setVisible(it)
        })

        // Each new history list is rebuilt by the adapter into one header followed by the entries.
        searchViewModel.searchHistory.observe(viewLifecycleOwner, Observer { historyListAdapter.updateHistory(it) })

        searchViewModel.emptyMessage.observe(viewLifecycleOwner, Observer { requireView().findViewById<TextView>(ViewIds.empty_view).setText(it) })
        searchViewModel.emptyStateVisible.observe(
            viewLifecycleOwner,
            Observer { requireView().findViewById<TextView>(ViewIds.empty_view).setVisible(it) })
    }
}
