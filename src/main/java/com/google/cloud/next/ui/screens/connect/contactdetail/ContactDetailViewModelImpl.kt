/*
 * Backs a contact detail screen: it loads one contact from the contact service and exposes it,
 * along with loading, title and menu state, as LiveData for the view. It also runs the accept,
 * deny and remove actions against the service. Each action sets loading to true, subscribes to a
 * service call through the common schedulers and clears loading in the callback. It then posts a
 * snackbar or an error dialog to the UI event stream, and deny and remove also fire the close
 * event on success. The actions read the id from the selected contact, so loadContact must have
 * delivered data before any of them can reach the service.
 */
package com.google.cloud.next.ui.screens.connect.contactdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectScreen
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectConnectionRequestAcceptedEvent
import com.google.cloud.next.contact.model.ContactDetailData
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.contactdetail.ContactDetailViewModel
import com.google.cloud.next.appbar.ContentSource
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.DisplaySnackbar
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.inject.Inject

class ContactDetailViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel,
        private val contactRepository: ContactService,
        private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), ContactDetailViewModel {
    /**
     * Set before the fetch starts, so a second call with the same id does nothing, whether or not
     * the first fetch delivered data.
     */
    private var currentContactId: String? = null

    // Content state
    private val menuResId = MutableLiveData(R.menu.empty)
    private val titleResId = MutableLiveData(R.string.connect_title)
    private val selectedContact = MutableLiveData<ContactDetailData>()
    /**
     * Exposed as closeEvent; deny and remove send on it only after the service reports success.
     */
    private val navigationEvents = SingleEventLiveData<Unit>()
    private val loading = MutableLiveData<Boolean>()
    /**
     * Exposed as uiState; it carries success snackbars, error dialogs and the confirmation dialog
     * for removing a contact.
     */
    private val dialogEvents = SingleEventLiveData<ContentSource>()

    override fun denyContact() {
        loading.value = true
        // The request is sent only when a contact has been loaded and its id is not blank.
        selectedContact.value?.id?.takeIf { it.isNotBlank() }?.let { contactId ->
            contactRepository.denyContactRequest(contactId)
                    .applyCommonSchedulers()
                    .subscribe { result ->
                        loading.value = false
                        when (result) {
                            is Success -> {
                                // Deleting request was ok, navigate back
                                dialogEvents.value = DisplaySnackbar(MessageResource(R.string.contact_removeContact_success))
                                // The close event fires only on success; a failure keeps the
                                // screen open and shows the error dialog instead.
                                navigationEvents.sendNull()
                            }

                            else -> {
                                // Could not deny the request
                                dialogEvents.value = DisplayDialog.showError(R.string.error_api_connect_denyRequest)
                            }
                        }
                    }
        }
    }

    override fun acceptContact() {
        loading.value = true
        selectedContact.value?.id?.takeIf { it.isNotBlank() }?.let { contactId ->
            contactRepository.approveContactRequest(contactId).applyCommonSchedulers().subscribe { result ->
                loading.value = false
                when (result) {
                    is Success -> {
                        dialogEvents.value = DisplaySnackbar(MessageResource(R.string.connect_contactAddedAlert))
                        // The analytics event is recorded only for a successful accept, tagged
                        // with the contact detail screen.
                        analyticsManager.trackEvent(ConnectConnectionRequestAcceptedEvent(ConnectScreen.CONTACT_DETAIL_SCREEN))
                    }

                    else -> {
                        // Could not accept the request
                        dialogEvents.value = DisplayDialog.showError(R.string.error_api_connect_acceptRequest)
                    }
                }
            }
        }
    }

    override val uiState: SingleEventLiveData<ContentSource> get() = dialogEvents

    override val closeEvent: SingleEventLiveData<Unit> get() = navigationEvents

    override val loadingState: LiveData<Boolean> get() = loading

    override val title: LiveData<Int> get() = titleResId

    override val contactData: LiveData<ContactDetailData>
        get() = selectedContact

    override fun loadContact(contactId: String) {
        // Only load the contact if it is not the contact that was loaded last
        if (!currentContactId.equals(contactId)) {
            currentContactId = contactId
            loading.value = true
            // The filter drops failed or null results, logging them and asking the service to
            // refresh its contacts, so the subscriber only sees a successful non-null value.
            contactRepository.fetchContact(contactId)
                    .filter { result ->
                        if (result is Success && result.value != null) return@filter true
                        else {
                            Timber.e("ERROR_FIREBASE failed to fetch contacts or parsing the data.")
                            contactRepository.refreshContacts()
                            return@filter false
                        }
                    }
                    .getSuccessfulNonNullValue()
                .applyCommonSchedulers()
                .subscribe { contactData ->
                    loading.value = false
                    // The non-null assertion relies on the filter having passed only non-null
                    // successes; the raw value is converted to the detail model before it is
                    // published.
                    selectedContact.value = contactData!!.mapDataToContactDetailData()
                }.addTo(disposables)
        }
    }

    override fun removeContact2() {
        // Ask the user if he really wants to remove contact. If so, remove it
        dialogEvents.value = DisplayDialog(
            messageResource = MessageResource(R.string.contact_removeContactAlert_text),
            titleResource = MessageResource(R.string.contact_removeContactAlert_title),
            confirmTextId = MessageResource(R.string.global_confirm),
            dialogAction = { shouldRemove ->
                if (shouldRemove) {
                    loading.value = true
                    // This runs only inside the dialog callback when the user confirms; a false
                    // answer leaves loading and the contact untouched.
                    selectedContact.value?.id?.takeIf { it.isNotBlank() }?.let { contactId ->
                        contactRepository.removeContact(contactId).applyCommonSchedulers().subscribe { result ->
                            loading.value = false
                            // Same outcome handling as deny: on success a snackbar is shown and
                            // the close event fires, and any other result shows the
                            // remove-specific error.
                            when (result) {
                                is Success -> {
                                    // Deleting connection was ok, navigate back
                                    dialogEvents.value = DisplaySnackbar(MessageResource(R.string.contact_removeContact_success))
                                    navigationEvents.sendNull()
                                }

                                else -> {
                                    // Could not remove contact
                                    dialogEvents.value = DisplayDialog.showError(R.string.error_api_connect_removeConnection)
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Returns the injected AlertViewModel unchanged, so the view can reach it through this view
     * model.
     */
    override val viewModel: AlertViewModel get() = asyncDataRequesterController

    override val menu: LiveData<Int> get() = menuResId
}
