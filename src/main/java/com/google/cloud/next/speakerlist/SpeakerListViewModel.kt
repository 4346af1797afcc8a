/*
 * This is the contract for the speaker list screen. Calls load speakers by filter, narrow them by
 * a search query or record a tap, and the results come back as observable list and letter data.
 */
package com.google.cloud.next.speakerlist

import androidx.lifecycle.LiveData
import com.google.cloud.next.speakers.SpeakerFilter
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.speakers.list.SpeakerListAdapter

interface SpeakerListViewModel: AlertAwareViewModel {
    fun fetchSpeakers(speakerType: SpeakerFilter)

    fun filterSpeakers(searchQuery: String)

    fun onSpeakerSelected(speakerId: String)

    val speakerList: LiveData<List<SpeakerListAdapter.ListItem>>

    val alphabetLetters: LiveData<List<AlphabetScroller.AlphabetScrollerListItem>>

    /**
     * These two streams are single events, each meant to trigger one action.
     */
    val scrollEvents: SingleEventLiveData<Unit>

    val selectedSpeakerId: SingleEventLiveData<String>
}
