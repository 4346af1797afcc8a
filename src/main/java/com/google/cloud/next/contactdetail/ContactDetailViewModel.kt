/*
 * Defines what the contact detail screen uses: loadContact fills contactData while loadingState
 * reports progress, the three action methods back the remove, accept and deny buttons, and
 * closeEvent and uiState carry the close and alert signals.
 */
package com.google.cloud.next.contactdetail

import androidx.lifecycle.LiveData
import com.google.cloud.next.contact.model.ContactDetailData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.ContentSource
import com.google.cloud.next.appbar.SingleEventLiveData

interface ContactDetailViewModel : AppBarAwareViewModel {
  val contactData: LiveData<ContactDetailData>

  fun loadContact(contactId: String)

  val loadingState: LiveData<Boolean>
  val closeEvent: SingleEventLiveData<Unit>
  val uiState: SingleEventLiveData<ContentSource>
  fun removeContact2()
  fun acceptContact()
  fun denyContact()
}
