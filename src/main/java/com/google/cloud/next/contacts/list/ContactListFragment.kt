/*
 * Shows the connect section's contact list and passes the user's taps and prompts to a
 * ContactListViewModel obtained in onCreate. onViewCreated builds the RecyclerView with its
 * adapter and alphabet scroller, then observes the view model's LiveData for list items, index
 * letters, the connect prompt and the selected contact. refreshData adds Rx subscriptions for
 * progress visibility and alerts to the inherited disposables. onDestroyView detaches the adapter
 * and scroller from the list.
 */
package com.google.cloud.next.contacts.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.Screen
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.applyCommonSchedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_contact_list.*

/**
 * Contact List Fragment is part of the connect section.
 */
internal class ContactListFragment : BaseFragment() {
  @Inject
  lateinit var analyticsManager: AnalyticsTracker
  private lateinit var listAdapter: ContactsAdapter
  private lateinit var contactListViewModel: ContactListViewModel

  override val layoutId get() = R.layout.fragment_contact_list

  companion object {
    fun newInstance(): ContactListFragment {
      return ContactListFragment()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The instance is created as ContactListViewModelImpl but stored as the interface, so this
    // fragment uses only the interface's members.
    contactListViewModel =
        ViewModelProviders.of(this, viewModelFactory).get(ContactListViewModelImpl::class.java) as ContactListViewModel
  }

  override fun refreshData() {
    disposables.addAll(
        contactListViewModel
            .visibility
            .applyCommonSchedulers()
            .subscribe(progress_bar::setPresent),
        contactListViewModel
            .alerts
            .applyCommonSchedulers()
            .subscribe { showAlert(it) }
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
    contact_list.adapter = null
    alphabet_scroller.detachRecyclerView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // This must run before the contacts observer is registered, because that observer uses the
    // lateinit listAdapter.
    setupRecyclerView()
    contactListViewModel.contacts.observe(viewLifecycleOwner, Observer { items ->
      listAdapter.submitList(items)
      // The empty message is shown whenever no item is a ContactItem, so a list holding only other
      // item kinds still counts as empty.
      empty_list.setPresent(items.none { item -> item is ContactsAdapter.ContactAdapterItem.ContactItem })
      empty_list.text =
          getString(R.string.connect_contactsList_empty)
    })

    contactListViewModel.alphabetLetters.observe(viewLifecycleOwner, Observer { alphabetItems ->
      alphabet_scroller
          .setAlphabetItems(alphabetItems)
    })

    contactListViewModel.showConnectPrompt.observe(viewLifecycleOwner, Observer { shouldShow ->
      if (shouldShow) {
        // On tap, the screen view is logged, the view model is told, and then the add-contact
        // screen opens; if navigator is null, nothing opens.
        showAction(R.drawable.ic_register, R.string.connect_connect_vo) {
          analyticsManager.trackScreen(requireActivity(),
              Screen.CONNECT_ADD)
          contactListViewModel.requestConnect()
          navigator?.openAddContact()
        }
      } else {
        // A false value takes the connect action off the floating button; the screen stays.
        resetFloatingButton()
      }
    })

    // The screen view is logged on every emission, including null ones that open no detail screen.
    contactListViewModel.selectedContactId.observe(viewLifecycleOwner, Observer {
      it?.let { navigator?.openContactDetail(it) }
      analyticsManager.trackScreen(requireActivity(),
          Screen.CONNECT_PROFILE)
    })
  }

  private fun setupRecyclerView() {
    listAdapter = ContactsAdapter(this::onContactClicked)

    contact_list.layoutManager =
        LinearLayoutManager(context)

    contact_list.adapter = listAdapter

    alphabet_scroller
        .attachRecyclerView(contact_list)
  }

  private fun onContactClicked(contactId: String) {
    contactListViewModel.selectContact(contactId)
  }
}
