/*
 * Shows a list of pending contact requests. The view model is fetched in onCreate, and
 * onViewCreated builds the list and then observes the view model's LiveData. Each row's click,
 * approve and deny callback passes a contact id straight to the matching view model method. The
 * add prompt and the profile events are routed to the floating action and the navigator.
 * refreshData subscribes to the progress and alert streams, and onDestroyView detaches the list
 * from its adapter and the scroller.
 */
package com.google.cloud.next.connect.contacts

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.Screen
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_contact_list.*

/**
 * Fragment screen to view a list of pending contacts. Allows their requests to be approved or
 * denied, and a contact's profile to be opened.
 */
class PendingContactsFragment : BaseFragment() {

    companion object {
        fun createInstance() = PendingContactsFragment()
    }

    private lateinit var pendingContactListViewModel: PendingContactListViewModel

    private lateinit var listAdapter: PendingContactsAdapter

    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    override val layoutId get() = R.layout.fragment_contact_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment through viewModelFactory. It is fetched here
        // so it already exists when onViewCreated starts observing it.
        pendingContactListViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(PendingContactListViewModelImpl::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter and scroller are unhooked from the destroyed view while the fragment lives
        // on; setupRecyclerView reattaches both for the next view.
        contact_list.adapter = null
        alphabet_scroller.detachRecyclerView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before the contacts observer below, because that observer uses
        // listAdapter.
        setupRecyclerView()
        // The scroller starts hidden.
        alphabet_scroller.setPresent(false)

        pendingContactListViewModel.contacts.observe(viewLifecycleOwner, Observer { contacts ->
            listAdapter.submitList(contacts)
            // The empty message shows when no item is a ContactItem, so a list holding only other
            // kinds of ContactListItem still counts as empty.
            empty_list.setPresent(contacts.none { it is PendingContactsAdapter.ContactListItem.ContactItem })
            empty_list.text = getString(R.string.connect_pendingContacts_empty)
        })
        pendingContactListViewModel.alphabetSections.observe(viewLifecycleOwner, Observer { sections ->
            alphabet_scroller.setAlphabetItems(sections)
        })
        pendingContactListViewModel.showAddPrompt.observe(viewLifecycleOwner, Observer { shouldShow ->
            if (shouldShow) {
                // A tap tracks the add screen, tells the view model the prompt was dismissed, then
                // opens the add contact screen if a navigator is present.
                showAction(
                        R.drawable.ic_register,
                        R.string.connect_connect_vo) {
                    analyticsManager.trackScreen(
                            this.requireActivity(), Screen.CONNECT_ADD)
                    pendingContactListViewModel.dismissAddPrompt()
                    navigator?.openAddContact()
                }
            } else {
                // Without the add prompt, the add action is taken off the floating button.
                resetFloatingButton()
            }
        })
        // The profile screen is tracked on every emission, even a null one; only a non-null id
        // opens the contact detail, and only when navigator is not null.
        pendingContactListViewModel.profileNavigation.observe(viewLifecycleOwner, Observer {
            analyticsManager.trackScreen(
                    this.requireActivity(), Screen.CONNECT_ADD_PROFILE)
            it?.let { navigator?.openContactDetail(it) }
        })
    }

    override fun refreshData() {
        // Both subscriptions are held in disposables. The visibility stream shows or hides the
        // progress bar, and each alert is passed to showAlert.
        disposables.addAll(
                pendingContactListViewModel.visibility.applyCommonSchedulers().subscribe(progress_bar::setPresent),
                pendingContactListViewModel.alerts.applyCommonSchedulers().subscribe { alert ->
                    showAlert(alert)
                }
        )
    }

    /** Creates the list adapter and attaches it to the contact list and the alphabet scroller. */
    private fun setupRecyclerView() {
        // The three callbacks are the row click, approve and deny handlers, each receiving a
        // contact id.
        listAdapter = PendingContactsAdapter(
                ::onContactClicked, ::onApproveRequestClicked, ::onDenyRequestClicked)
        contact_list.layoutManager = LinearLayoutManager(context)
        contact_list.adapter = listAdapter
        alphabet_scroller.attachRecyclerView(contact_list)
    }

    /** Opens the profile of the selected pending contact. */
    private fun onContactClicked(id: String) {
        pendingContactListViewModel.openContact(id)
    }

    /** Approves the pending request of the given contact. */
    private fun onApproveRequestClicked(id: String) {
        pendingContactListViewModel.approveRequest(id)
    }

    /** Denies the pending request of the given contact. */
    private fun onDenyRequestClicked(id: String) {
        pendingContactListViewModel.denyRequest(id)
    }

}
