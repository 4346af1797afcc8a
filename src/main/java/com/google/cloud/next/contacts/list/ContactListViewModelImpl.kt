/*
 * Drives the contacts list screen: it loads the contacts, sorts and groups them by initial for the
 * adapter, builds the matching alphabet index, and decides whether the add-connection prompt is
 * shown. The prompt flag comes from the current event and its current wave, and both must allow
 * adding contacts. Each contacts emission also fetches the pending contacts once and stores both
 * counts in two BehaviorSubjects, which requestConnect later reads for its analytics event. Every
 * subscription is added to the inherited disposables.
 */
package com.google.cloud.next.contacts.list

import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectAddConnectionClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectConnectionsOpenedEvent
import com.google.cloud.next.contact.model.Contact
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.contacts.list.ContactsAdapter.ContactAdapterItem
import com.google.cloud.next.contacts.list.ContactsAdapter.ContactAdapterItem.ContactItem
import com.google.cloud.next.event.EventData
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * eventRepository is used only inside init, so it is not kept as a property.
 */
class ContactListViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val contactsRepository: ContactService,
    private val analyticsManager: AnalyticsTracker,
    eventRepository: EventRepository
) : BaseViewModel(), ContactListViewModel {

    /**
     * The menu is empty and the title fixed; this class never changes either after construction.
     */
    override val menu = MutableLiveData(R.menu.empty)
    override val title = MutableLiveData(R.string.connect_contactsList_title)
    override val contacts = MutableLiveData<List<ContactAdapterItem>>()
    override val alphabetLetters = MutableLiveData<List<AlphabetScroller.AlphabetScrollerListItem>>()
    override val showConnectPrompt = MutableLiveData<Boolean>()
    override val selectedContactId = SingleEventLiveData<String>()
    override val viewModel = asyncDataRequesterController

    /**
     * These hold the latest contact and pending counts so requestConnect can read them at once;
     * both stay empty until the first load has finished.
     */
    private val contactsCountSubject = BehaviorSubject.create<Int>()
    private val pendingCountSubject = BehaviorSubject.create<Int>()

    init {
        resetAlerts()

        // Each source is reduced to one flag, and distinctUntilChanged passes on only changes of
        // that flag.
        val canAddContactsFromEvent = eventRepository.fetchCurrentEvent()
                .observeOn(Schedulers.io()).getSuccessfulNonNullValue()
                .map(ContactCanAddFilter)
                .distinctUntilChanged()

        val canAddContactsFromWave = eventRepository.fetchCurrentEventWave()
                .observeOn(Schedulers.io()).getSuccessfulNonNullValue()
                .map(WaveCanAddFilter)
                .distinctUntilChanged()

        // combineLatest emits nothing until both sources have emitted, so showConnectPrompt stays
        // unset until then; after that it is true only while both the event and the wave allow
        // adding contacts.
        Flowable.combineLatest(canAddContactsFromEvent, canAddContactsFromWave, ContactsWaveCombiner())
                .applyCommonSchedulers()
                .subscribe { showConnectPrompt.value = it }
                .addTo(disposables)

        // A failed fetch shows an error dialog and goes on as an empty list, so the stream keeps
        // running and the screen shows no contacts.
        contactsRepository.fetchContacts()
                .map { result ->
                    when (result) {
                        is Success -> result.value ?: emptyList()
                        is Failure -> {
                            showAlert(DisplayDialog.showError(R.string.error_api_connect_fetchConnections))
                            emptyList()
                        }
                    }
                }
                .distinctUntilChanged()
                .map(ContactItemMapper)
                .applyIOSchedulers()
                .subscribe { contacts ->
                    dismissAlerts()
                    // One grouped list feeds both the adapter items and the alphabet index, so the
                    // index positions match the adapter positions.
                    val sectionedConnections = groupByInitial(contacts)

                    // postValue, unlike setValue, may be called from a background thread.
                    this.contacts.postValue(sectionedConnections)
                    alphabetLetters.postValue(buildAlphabetIndex(sectionedConnections))

                    contactsCountSubject.onNext(contacts.size)
                    // Runs for every contacts list that gets past distinctUntilChanged, so each
                    // change of the list logs a new opened event.
                    trackPendingContacts(contacts.size)
                }
                .addTo(disposables)
    }

    private fun trackPendingContacts(contactsCount: Int) {
        // Takes only the first pending-contacts result, then stores its size and logs an opened
        // event carrying both counts.
        contactsRepository.fetchPendingContacts().firstOrError()
                .getSuccessfulNonNullValue().applyIOSchedulers()
                .subscribe { pendingReminders ->
                    pendingCountSubject.onNext(pendingReminders.size)
                    analyticsManager.trackEvent(ConnectConnectionsOpenedEvent(contactsCount, pendingReminders.size))
                }
                .addTo(disposables)
    }

    override fun requestConnect() {
        // Falls back to 0 when a count has not arrived yet, as for a tap before the first load
        // finishes.
        val contactCount = contactsCountSubject.value ?: 0
        val pendingCount = pendingCountSubject.value ?: 0
        analyticsManager.trackEvent(ConnectAddConnectionClickedEvent(contactCount, pendingCount))
    }

    private class ContactsWaveCombiner : BiFunction<Boolean, Boolean, Boolean> {
        override fun apply(
            isEventAllowing: Boolean,
            isWaveAllowing: Boolean
        ): Boolean = isEventAllowing &&
                isWaveAllowing
    }

    /**
     * An event allows adding contacts only when both of its flags are set; WaveCanAddFilter judges
     * the wave the same way.
     */
    private object ContactCanAddFilter : Function<EventData, Boolean> {
        override fun apply(eventData: EventData): Boolean =
            eventData.canAddContacts && eventData.connectEnabled
    }

    private object WaveCanAddFilter : Function<Wave, Boolean> {
        override fun apply(currentWave: Wave): Boolean =
            currentWave.canAddContacts && currentWave.connectEnabled
    }

    override fun selectContact(contactId: String) {
        selectedContactId.value = contactId
    }

    /**
     * Makes one entry per distinct upper-cased sort key, at the index of that key's first item.
     * For the items Ann, Amy, Bob the result is (0, A) and (2, B). An empty list gives an empty
     * index.
     */
    private fun buildAlphabetIndex(contacts: List<ContactAdapterItem>): MutableList<AlphabetScroller.AlphabetScrollerListItem> {
        val alphabetIndex = mutableListOf<AlphabetScroller.AlphabetScrollerListItem>()
        val sortKeys = mutableListOf<String>()

        if (contacts.any { it is ContactItem }) {
            contacts.forEachIndexed { index, listItem ->
                val listItemKey = when (listItem) {
                    is ContactItem -> listItem.item.sortKey
                }.toUpperCase()
                if (!sortKeys.contains(listItemKey)) {
                    sortKeys.add(listItemKey)
                    alphabetIndex.add(AlphabetScroller.AlphabetScrollerListItem(index, listItemKey, false))
                }
            }
        }

        return alphabetIndex
    }

    /**
     * Sorts with ContactNameComparator, then gathers the items that share a sort key at the place
     * of that key's first item, keeping sorted order inside each group. Because the comparison is
     * case-sensitive, Ann, Bea, al sorts in that order but comes out as Ann, al, Bea, since al
     * shares Ann's key A.
     */
    private fun groupByInitial(list: List<ContactListItemData>): MutableList<ContactAdapterItem> {
        val sectionedList = mutableListOf<ContactAdapterItem>()

        list.sortedWith(ContactNameComparator())
                .groupBy { it.sortKey }
                .entries
                .forEach { entry ->
                    val sectionItems = entry.value.toMutableList()
                    // groupBy never makes an empty group, so removeAt(0) always has an element;
                    // the head and then the rest are added in their original order.
                    sectionedList.add(ContactItem(sectionItems.removeAt(0)))
                    sectionItems.forEach { sectionedList.add(ContactItem(it)) }
                }

        return sectionedList
    }

    private object ContactItemMapper : Function<List<Contact>, List<ContactListItemData>> {
        override fun apply(list: List<Contact>): List<ContactListItemData> =
                list.map { it.mapToListItemContactData() }
    }

    private class ContactNameComparator : Comparator<ContactListItemData> {
        override fun compare(
            lhs: ContactListItemData,
            rhs: ContactListItemData
        ): Int {
            val lhsName = lhs.name
            val rhsName = rhs.name

            // Compares the letters of the names only; a name without letters is compared as written
            val leftComparible = lhsName.filter { it.isLetter() }.ifEmpty { lhsName }
            val rightComparible = rhsName.filter { it.isLetter() }.ifEmpty { rhsName }

            // String.compareTo is case-sensitive, so capitals sort before lower-case letters, e.g.
            // Zoe comes before adam.
            return leftComparible.compareTo(rightComparible)
        }
    }
}
