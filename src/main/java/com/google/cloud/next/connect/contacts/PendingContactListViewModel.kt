package com.google.cloud.next.connect.contacts

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.common.view.AlphabetScroller

/**
 * View model contract for [PendingContactsFragment]: exposes the list of pending contacts and
 * handles approving or denying their requests.
 */
interface PendingContactListViewModel : AppBarAwareViewModel {

    /** A list of the possible scroll list options available for the A-Z contact scroller. */
    val alphabetSections: LiveData<List<AlphabetScroller.AlphabetScrollerListItem>>

    /** The items of the pending contact list. */
    val contacts: LiveData<List<PendingContactsAdapter.ContactListItem>>

    /** Whether to show the action to add a new contact. */
    val showAddPrompt: LiveData<Boolean>

    /** Emits the id of a contact whose profile should be opened. */
    val profileNavigation: SingleEventLiveData<String>

    /** Approves the pending request of the contact with the given id. */
    fun approveRequest(id: String)

    /** Denies the pending request of the contact with the given id. */
    fun denyRequest(id: String)

    /** Opens the profile of the contact with the given id. */
    fun openContact(id: String)

    /** Dismisses the add contact prompt. */
    fun dismissAddPrompt()

}
