/*
 * Provides the speaker search screen on top of BaseSearchFragment by linking
 * SpeakerSearchViewModel to the app bar's suggestion state and to a SpeakerResultsAdapter list.
 * onCreate has to run first because it creates the view model and the adapter, and the adapter's
 * callbacks call into the view model. onViewCreated attaches the adapter, and onViewReady sets up
 * the observers on viewLifecycleOwner. Suggestions flow from the view model to the app bar, and
 * chosen suggestions flow back. Results go into the adapter, and history click events open the
 * speaker's detail screen.
 */
package com.google.cloud.next.speaker.search

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.search2.BaseSearchFragment
import com.google.cloud.next.speaker.SpeakerListItemData

class SpeakerSearchFragment : BaseSearchFragment<SpeakerListItemData>() {

  override val searchText: String
    get() = getString(R.string.search_speaker_prompt)

  private lateinit var resultsListAdapter: SpeakerResultsAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    searchViewModel = ViewModelProviders.of(this, viewModelFactory).get(SpeakerSearchViewModel::class.java)
    // Each list change calls onScreenResumed, and each row click forwards the speaker id as a
    // search result click.
    resultsListAdapter = SpeakerResultsAdapter({ searchViewModel.onScreenResumed() },
      { speakerId -> searchViewModel.onSearchResultClicked(speakerId) })
  }

  override fun onViewReady() {
    super.onViewReady()
    searchViewModel.suggestions.observe(viewLifecycleOwner, Observer { appBarViewModel.setSuggestions(it) })
    // Bound to this fragment's view lifecycle.
    appBarViewModel.suggestionSelectedEvent.observe(viewLifecycleOwner, Observer {
      // Null events are ignored.
      it?.let { searchViewModel.onSearchSuggestionClicked(it) }
    })

    searchViewModel.searchResults.observe(viewLifecycleOwner, Observer { resultsListAdapter.submitList(it) })

    searchViewModel.historyClickEvents.observe(viewLifecycleOwner,
      Observer { speakerId -> speakerId?.let { navigator?.openSpeakerDetail(it) } })
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    // The screen is tracked before the super call, and activity!! throws if the fragment is not
    // attached.
    analyticsManager.trackScreen(activity!!, AnalyticsTracker.Screen.SEARCH_SPEAKER)
    super.onActivityCreated(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
    val searchSuggestions = appBarViewModel.suggestions.value
    // Copies the view model's suggestions only when the app bar has none, so existing app bar
    // suggestions are kept. If the app bar is empty and the view model holds three suggestions,
    // all three are copied. If the app bar already holds two, nothing changes.
    if (searchSuggestions == null || searchSuggestions.isEmpty()) {
      val speakerSuggestions = searchViewModel.suggestions.value
      if (speakerSuggestions != null && speakerSuggestions.isNotEmpty()) {
        appBarViewModel.setSuggestions(searchViewModel.suggestions.value ?: emptyList())
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<RecyclerView>(ViewIds.results).run {
      layoutManager = LinearLayoutManager(this@SpeakerSearchFragment.context)
    }
    requireView().findViewById<RecyclerView>(ViewIds.results).run {
      adapter = resultsListAdapter
    }
  }

  companion object {
    fun newInstance() = SpeakerSearchFragment()
  }
}
