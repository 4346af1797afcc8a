/*
 * Shows the speakers for one SpeakerFilter in a RecyclerView with an alphabet scroller, driven by
 * a SpeakerListViewModel. onCreate builds the adapter, starts the fetch for the filter passed to
 * newInstance and gets the search view model that the activity shares. onViewCreated connects
 * search text to filtering and sends the list, the letters, scroll events and selections back into
 * the view. A click on an adapter row goes to the view model, whose selectedSpeakerId event then
 * opens the speaker detail.
 */
package com.google.cloud.next.speakerlist

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.speakers.SpeakerFilter
import com.google.cloud.next.appbar.AppBarViewModel
import com.google.cloud.next.appbar.SessionSearchViewModel
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.speakers.list.SpeakerClickListener
import com.google.cloud.next.speakers.list.SpeakerListAdapter
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import kotlinx.android.synthetic.main.fragment_speaker_list.*

class SpeakerListFragment : BaseFragment(), SpeakerClickListener {

    private lateinit var speakerListViewModel: SpeakerListViewModel
    private lateinit var appBarViewModel: AppBarViewModel

    private lateinit var speakerListAdapter: SpeakerListAdapter

    override val layoutId = R.layout.fragment_speaker_list

    companion object {
        fun newInstance(speakerType: SpeakerFilter): SpeakerListFragment {
            val fragment = SpeakerListFragment()
            // The SpeakerFilter is stored as a Serializable under this key, and onCreate reads it
            // back with the same key, so both places must change together.
            fragment.arguments = bundleOf("speaker_type_is_keynote" to speakerType)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        speakerListAdapter = SpeakerListAdapter(this)
        speakerListViewModel = ViewModelProviders.of(this, viewModelFactory).get(
                SpeakerListViewModelImpl::class.java)
        // The fragment must be built through newInstance: if the argument is missing, the cast of
        // null to SpeakerFilter throws.
        speakerListViewModel.fetchSpeakers(arguments?.getSerializable("speaker_type_is_keynote")
                as SpeakerFilter)

        // This is scoped to the activity rather than the fragment, so search text typed in the
        // shared app bar reaches this list. It is looked up as SessionSearchViewModel and held as
        // AppBarViewModel.
        appBarViewModel = ViewModelProviders.of(activity!!, viewModelFactory)
                .get(SessionSearchViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The adapter is created in onCreate and outlives the view, so it and the scroller are
        // unhooked here from the RecyclerView that is being destroyed.
        speakers.adapter = null
        alphabet_scroller.detachRecyclerView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every change to the search text is passed to filterSpeakers, and the filtered result
        // comes back through speakerList.
        appBarViewModel.searchText.observe(viewLifecycleOwner, Observer { text ->
            speakerListViewModel.filterSpeakers(text)
        })

        speakerListViewModel.apply {
            speakerList.observe(viewLifecycleOwner, Observer {
                showSpeakers(it)
            })

            alphabetLetters.observe(viewLifecycleOwner, Observer {
                alphabet_scroller.setAlphabetItems(it)
            })

            scrollEvents.observe(viewLifecycleOwner, Observer {
                // Each scroll event jumps straight to the first item with no offset.
                with (speakers.layoutManager as LinearLayoutManager) {
                    scrollToPositionWithOffset(0, 0)
                }
            })

            selectedSpeakerId.observe(viewLifecycleOwner, Observer { speakerId ->
                speakerId?.let { navigator?.openSpeakerDetail(it) }
            })
        }

        setupRecyclerView()
    }

    override fun refreshData() {
        // The visibility stream toggles the progress bar and each alert is shown as it arrives.
        // Both subscriptions go into disposables.
        disposables.addAll(
                speakerListViewModel
                        .visibility
                        .applyCommonSchedulers()
                        .subscribe(progress_bar::setPresent),
                speakerListViewModel.alerts
                        .applyCommonSchedulers()
                        .subscribe {
                            showAlert(it)
                        }
        )
    }

    override fun onSpeakerClick(speakerId: String) {
        // This does not navigate directly: the view model emits selectedSpeakerId, and the
        // observer in onViewCreated opens the detail.
        speakerListViewModel.onSpeakerSelected(speakerId)
    }

    private fun setupRecyclerView() {
        speakers.layoutManager = LinearLayoutManager(context)
        speakers.adapter = speakerListAdapter

        alphabet_scroller.attachRecyclerView(speakers)
    }

    private fun showSpeakers(speakers: List<SpeakerListAdapter.ListItem>) {
        // An empty list shows the empty-state view, and the RecyclerView still gets the empty
        // list.
        empty_state.setPresent(speakers.isEmpty())

        speakerListAdapter.submitList(speakers)
    }
}
