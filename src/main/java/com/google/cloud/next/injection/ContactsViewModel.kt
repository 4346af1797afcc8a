/*
 * Provides the contacts screen's app bar data and two tabs, connections and pending connections,
 * with the latter badged with the current number of pending contacts. Construction asks the
 * contact service to refresh, then subscribes to its pending contacts and republishes the whole
 * tab list each time their count changes; the subscription is collected in disposables.
 */
package com.google.cloud.next.injection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.BadgedTabData
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.tabs.ConnectionsTab
import com.google.cloud.next.tabs.PendingConnectionsTab
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class ContactsViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    contactRepository: ContactService) : TabsViewModel(), AppBarAwareViewModel {
  private val menuId = MutableLiveData<Int>(R.menu.empty)
  private val titleId = MutableLiveData<Int>(R.string.connect_title)

  override val viewModel: AlertViewModel get() = asyncDataRequesterController
  override val menu: LiveData<Int> get() = menuId
  override val title: LiveData<Int> get() = titleId

  init {
    // Make sure we've got a fresh listing
    contactRepository.refreshContacts()

    // Rebuild the tabs whenever the number of pending contacts changes
    contactRepository
        .fetchPendingContacts()
        .getSuccessfulNonNullValue()
        .map { it.size }
        .distinctUntilChanged()
        .applyCommonSchedulers()
        .subscribe { pendingContactsCount ->
          val tabs = mutableListOf<TabData>()
          tabs.add(
              StandardTabData(ConnectionsTab(R.string.connect_contactsList_title)))
          // The pending count drives both the badge number and the argument of its badge message;
          // for example, 3 pending gives badge 3 and the string formatted with "3".
          tabs.add(
              BadgedTabData(
                  PendingConnectionsTab(R.string.connect_pendingContacts_title),
                  pendingContactsCount,
                  MessageResource(R.string.connect_pendingContacts_badge_vo, arrayOf(pendingContactsCount.toString()))))
          // Because of distinctUntilChanged above, a new list is published only when the count
          // differs, so counts of 3, 3, 4 build the tabs twice.
          mutableTabContentData.setValue(TabsViewModel.TabContentData(tabs))
        }
        .addTo(disposables)
  }
}
