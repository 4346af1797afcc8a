/*
 * Shows session search inside the shared search screen, wiring the session view model to the app
 * bar and to a results list. The adapter is built in onCreate before the view model is fetched;
 * its callbacks only read searchViewModel when they fire, so that order works. Once the view
 * exists, onViewReady links suggestions both ways between the view model and the app bar, feeds
 * results to the adapter and opens session detail for history clicks, while onStart refills empty
 * app bar suggestions.
 */
package com.google.cloud.next.session.search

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
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.search2.BaseSearchFragment

class SessionSearchFragment : BaseSearchFragment<UserSessionData>() {

    companion object {
        fun newInstance(): SessionSearchFragment =
                SessionSearchFragment()
    }

    override val searchText: String
        get() = getString(R.string.search_session_prompt)

    override fun onViewReady() {
        super.onViewReady()

        searchViewModel.suggestions.observe(viewLifecycleOwner, Observer {
            appBarViewModel.setSuggestions(it)
        })

        // The fragment's view is the lifecycle owner here, so this observer is removed when this
        // fragment's view is destroyed.
        appBarViewModel.suggestionSelectedEvent.observe(viewLifecycleOwner, Observer { suggestion ->
            suggestion?.let { searchViewModel.onSearchSuggestionClicked(it) }
        })

        // Each result list goes through the adapter's diff, and when the adapter reports the new
        // list it calls the onScreenResumed callback set up in onCreate.
        searchViewModel.searchResults.observe(viewLifecycleOwner, Observer { userSessionData ->
            resultsAdapter.submitList(userSessionData)
        })

        // Null events are ignored, and navigation is skipped when no navigator is attached.
        searchViewModel.historyClickEvents.observe(viewLifecycleOwner, Observer { sessionId ->
            sessionId?.let { navigator?.openSessionDetail(it) }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The screen is tracked before the base class runs its own setup.
        analyticsManager.trackScreen(activity!!, AnalyticsTracker.Screen.SEARCH_SESSION)
        super.onActivityCreated(savedInstanceState)
    }

    private lateinit var resultsAdapter: SessionResultsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        resultsAdapter =
                SessionResultsAdapter({
                    searchViewModel.onScreenResumed()
                }) { sessionId, sessionName ->
                    searchViewModel.onSearchResultClicked(sessionId, sessionName)
                }

        searchViewModel = ViewModelProviders.of(this, viewModelFactory)[SessionSearchViewModelImpl::class.java]
    }

    override fun onStart() {
        super.onStart()
        if (appBarViewModel.suggestions.value.isNullOrEmpty()) {
            // Restore the app bar's suggestions from the view model when the app bar has none
            if (!searchViewModel.suggestions.value.isNullOrEmpty()) {
                // Reached only when the list is non-empty, so the assertion holds here.
                appBarViewModel.setSuggestions(searchViewModel.suggestions.value!!)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same RecyclerView is looked up three times: for the layout manager, then for spacing
        // between rows using the normal spacing dimension for all three insets, then for the
        // adapter created in onCreate.
        requireView().findViewById<RecyclerView>(ViewIds.results).also {
            it.layoutManager = LinearLayoutManager(context)
        }

        requireView().findViewById<RecyclerView>(ViewIds.results).also {
            it.addItemDecoration(SpacingItemDecoration(requireContext(), 1).apply {
                setInsets(resources.getDimensionPixelSize(R.dimen.spacing_normal),
                        resources.getDimensionPixelSize(R.dimen.spacing_normal),
                        resources.getDimensionPixelSize(R.dimen.spacing_normal))
            })
        }

        requireView().findViewById<RecyclerView>(ViewIds.results).also {
            it.adapter = resultsAdapter
        }
    }
}
