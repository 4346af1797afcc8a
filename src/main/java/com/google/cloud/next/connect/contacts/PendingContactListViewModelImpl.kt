/*
 * View model of the pending contacts screen, whose streams all start in init and are added to the
 * inherited disposables. The current event's and its wave's permissions combine into
 * showAddPrompt; the pending requests become a sorted list of rows plus an A-Z index; the
 * confirmed and pending list sizes are kept for the add-click analytics event. Approve and deny
 * each send one request and answer with an alert or an analytics event.
 */
package com.google.cloud.next.connect.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectAddConnectionClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectConnectionRequestAcceptedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectScreen
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectionRequestDeclinedEvent
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.DisplaySnackbar
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.connect.contacts.PendingContactsAdapter.ContactListItem
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.ui.screens.connect.contacts.ListItemPendingContactData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Backs [PendingContactsFragment]: the pending contact requests sorted by name with their A-Z
 * index, the add prompt flag (event and wave must both allow adding contacts), and the approve and
 * deny requests.
 */
class PendingContactListViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val contactsRepository: ContactService,
    private val analyticsManager: AnalyticsTracker,
    eventRepository: EventRepository
) : BaseViewModel(), PendingContactListViewModel {

    override val menu: LiveData<Int> = MutableLiveData(R.menu.empty)
    override val title: LiveData<Int> = MutableLiveData(R.string.connect_pendingContacts_title)
    override val viewModel: AlertViewModel get() = asyncDataRequesterController

    override val contacts = MutableLiveData<List<ContactListItem>>()
    override val alphabetSections = MutableLiveData<List<AlphabetScroller.AlphabetScrollerListItem>>()
    /**
     * Unset until both permission streams have emitted, because combineLatest waits for a value
     * from each.
     */
    override val showAddPrompt = MutableLiveData<Boolean>()
    override val profileNavigation = SingleEventLiveData<String>()

    /** Latest sizes of the two lists, for the add click event. */
    private var contactsCount = 0
    private var pendingCount = 0

    init {
        resetAlerts()

        // Example: canAddContacts true with connectEnabled false gives false; distinctUntilChanged
        // then lets only changes through.
        val canAddContactsFromEvent = eventRepository.fetchCurrentEvent()
            .observeOn(Schedulers.io()).getSuccessfulNonNullValue()
            .map { it.canAddContacts && it.connectEnabled }
            .distinctUntilChanged()
        // Same test on the wave, so either side can turn the prompt off.
        val canAddContactsFromWave = eventRepository.fetchCurrentEventWave()
            .observeOn(Schedulers.io()).getSuccessfulNonNullValue()
            .map { it.canAddContacts && it.connectEnabled }
            .distinctUntilChanged()

        // Recomputed whenever either side emits; e.g. event true and wave false give false until
        // the wave turns true.
        Flowable.combineLatest(canAddContactsFromEvent, canAddContactsFromWave,
            io.reactivex.functions.BiFunction<Boolean, Boolean, Boolean> { fromEvent, fromWave -> fromEvent && fromWave })
            .applyCommonSchedulers()
            .subscribe { showAddPrompt.value = it }
            .addTo(disposables)

        // Only the size of the confirmed list is used, for the add-click event.
        contactsRepository.fetchContacts()
            .getSuccessfulNonNullValue()
            .applyIOSchedulers()
            .subscribe { contactsCount = it.size }
            .addTo(disposables)

        // A failed fetch shows an error and empties the list, so the stream keeps running.
        contactsRepository.fetchPendingContacts()
            .map { result ->
                when (result) {
                    is Success -> result.value ?: emptyList()
                    is Failure -> {
                        // A failure becomes an empty list after asking for the error dialog, and a
                        // success with a null value also becomes empty, so the rows clear instead
                        // of the stream ending.
                        showAlert(DisplayDialog.showError(R.string.error_api_connect_fetchConnections))
                        emptyList()
                    }
                }
            }
            .distinctUntilChanged()
            .map { pending -> pending.sorted().map { it.mapToListItemPendingContactData() } }
            .applyIOSchedulers()
            .subscribe { pending ->
                dismissAlerts()
                // The list here is already sorted and mapped one to one, so its size is the number
                // of pending requests.
                pendingCount = pending.size
                val items = pending.map { ContactListItem.ContactItem(it) }
                // postValue hands the value over to the main thread, so it works whichever thread
                // this subscriber runs on.
                contacts.postValue(items)
                // Built from the same sorted list as the rows, so each index position points at
                // its matching row.
                alphabetSections.postValue(buildAlphabetIndex(pending))
            }
            .addTo(disposables)
    }

    /**
     * Each call sends its own request, so repeated taps send repeated approvals, each with its own
     * alert.
     */
    override fun approveRequest(id: String) {
        contactsRepository.approveContactRequest(id)
            .applyCommonSchedulers()
            .subscribe { result ->
                when (result) {
                    is Success -> {
                        showAlert(DisplaySnackbar(MessageResource(R.string.connect_contactAddedAlert)))
                        // Tracked only on success, with the pending list as the screen it came
                        // from.
                        analyticsManager.trackEvent(ConnectConnectionRequestAcceptedEvent(ConnectScreen.PENDING_CONNECTION_LIST))
                    }
                    else -> showAlert(DisplayDialog.showError(R.string.error_api_connect_acceptRequest))
                }
            }
            .addTo(disposables)
    }

    /**
     * Success only tracks the decline, with no alert; any other result shows the deny error
     * dialog.
     */
    override fun denyRequest(id: String) {
        contactsRepository.denyContactRequest(id)
            .applyCommonSchedulers()
            .subscribe { result ->
                when (result) {
                    is Success -> analyticsManager.trackEvent(ConnectionRequestDeclinedEvent())
                    else -> showAlert(DisplayDialog.showError(R.string.error_api_connect_denyRequest))
                }
            }
            .addTo(disposables)
    }

    override fun openContact(id: String) {
        profileNavigation.value = id
    }

    /** Called when the user leaves for the add contact screen; reports the click with the counts. */
    override fun dismissAddPrompt() {
        // Uses the last counts seen, so a click before a list arrives reports 0 for it.
        analyticsManager.trackEvent(ConnectAddConnectionClickedEvent(contactsCount, pendingCount))
    }

    /** One entry per distinct initial, at the position of its first contact in the sorted list. */
    private fun buildAlphabetIndex(pending: List<ListItemPendingContactData>): List<AlphabetScroller.AlphabetScrollerListItem> {
        val alphabetIndex = mutableListOf<AlphabetScroller.AlphabetScrollerListItem>()
        val initials = mutableListOf<String>()
        pending.forEachIndexed { index, contact ->
            val initial = contact.initial.uppercase()
            // Example: initials a, A, b at positions 0, 1, 2 give entries A at 0 and B at 2, since
            // uppercasing merges a and A.
            if (!initials.contains(initial)) {
                initials.add(initial)
                alphabetIndex.add(AlphabetScroller.AlphabetScrollerListItem(index, initial, false))
            }
        }
        return alphabetIndex
    }
}
