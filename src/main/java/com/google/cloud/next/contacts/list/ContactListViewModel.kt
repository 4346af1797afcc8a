/*
 * Lists what the contact list screen reads from its view model, and the two actions it reports
 * back: a contact tap and a connect request.
 */
package com.google.cloud.next.contacts.list

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.common.view.AlphabetScroller

/**
 * The [ViewModel] corresponding to [ContactListFragment] and its view.
 */
interface ContactListViewModel : AppBarAwareViewModel {
  /**
   * Items can be of more than one kind; the fragment checks for ContactItem entries.
   */
  val contacts: LiveData<List<ContactsAdapter.ContactAdapterItem>>

  val alphabetLetters: LiveData<List<AlphabetScroller.AlphabetScrollerListItem>>

  val showConnectPrompt: LiveData<Boolean>

  val selectedContactId: SingleEventLiveData<String>

  fun selectContact(contactId: String)

  fun requestConnect()
}
