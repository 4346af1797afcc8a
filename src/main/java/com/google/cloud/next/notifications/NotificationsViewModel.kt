/*
 * Loads the user's notifications once, when the view model is created, and turns them into
 * date-grouped header and item rows for the feed. Each stream pairs a private subject that this
 * class writes with a Flowable that it exposes to the view. A successful fetch dismisses alerts
 * and pushes the rows, while a failure logs and shows an error dialog. onNotificationTapped marks
 * the item read and emits its link. Both subscriptions are added to disposables.
 */
package com.google.cloud.next.notifications

import com.google.cloud.next.communique.CommuniqueRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Link
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.newsfeed.list.DisplayItem as NotificationListItem
import com.google.cloud.next.ui.model2.NotificationItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import timber.log.Timber

class NotificationsViewModel
@Inject constructor(private val asyncDataRequesterController: AlertViewModel,
            private val feedsRepo: CommuniqueRepository)
  : BaseViewModel(), NotificationFeedViewModel {

  // A BehaviorSubject replays the latest list, so a view that subscribes after the fetch finishes
  // still gets the feed.
  private val notificationsSubject: BehaviorSubject<List<NotificationListItem>> = BehaviorSubject.create()
  private val notifications = notificationsSubject.toFlowableLatest()

  private val itemClickSubject: PublishSubject<NotificationListItem> = PublishSubject.create()
  private val itemClicks: Flowable<NotificationListItem> = itemClickSubject.toFlowableLatest().applyCommonSchedulers()

  private val messageSubject: PublishSubject<String> = PublishSubject.create()
  private val messages: Flowable<String> = messageSubject.toFlowableLatest().applyCommonSchedulers()

  private val linkSubject: PublishSubject<Link> = PublishSubject.create()
  private val links: Flowable<Link> = linkSubject.toFlowableLatest().applyCommonSchedulers()

  override val viewModel: AlertViewModel get() = asyncDataRequesterController

  override val shareEvents: Flowable<NotificationListItem> get() = itemClicks

  override val notificationFeed: Flowable<List<NotificationListItem>> get() = notifications

  override val playVideoEvents: Flowable<String> get() = messages

  override val linksToOpen: Flowable<Link> get() = links

  init {
    // Clears alerts before the request starts, so the result alone decides whether an error is
    // shown.
    resetAlerts()
    feedsRepo
      .fetchUserNotifications()
      .applyIOSchedulers()
      .subscribe({ result ->
                   when (result) {
                     is Success -> {
                       dismissAlerts()
                       // A null value becomes an empty list, so the feed still emits and renders
                       // no rows.
                       notificationsSubject.onNext(
                         buildListItems(
                           result.value?.map {it.toNotificationItemData()} ?: listOf()))
                     }
                     is Failure -> {
                       Timber.v("ERROR_FIREBASE user not logged in or failed to fetch notification or parsing the data.")
                       // Nothing is pushed to the subject on failure, so the feed keeps whatever
                       // value it had, or none.
                       showAlert(DisplayDialog.showError())
                     }
                   }
                 })
      .addTo(disposables)
  }


  private fun buildListItems(list: List<NotificationItemData>): List<NotificationListItem> {
    val finalList = mutableListOf<NotificationListItem>()
    // groupBy merges equal dates even when they are not adjacent and keeps first-seen order: dates
    // A, B, A give Header A, a1, a3, Header B, b2.
    val groupList = list.groupBy {item -> item.formattedDate}
    for ((groupHeader, items) in groupList) {
      finalList.add((NotificationListItem.HeaderItem(groupHeader)))
      items.forEach { notificationItem ->
        finalList.add((NotificationListItem.NotificationDisplayItem(notificationItem)))
      }
    }

    return finalList
  }

  override fun onNotificationTapped(item: NotificationItemData) {
    // Do work of marking it as read
    feedsRepo
      .markNotificationRead(item.id)
      .applyIOSchedulers()
      .subscribe({ result ->
        if(item.link != null) {
          // The link is emitted whatever the mark-read result is, including on failure.
          linkSubject.onNext(item.link)
        }
        // Failures are ignored here; only success is logged.
        when (result) {
          is Success -> Timber.v("notification marked as read: ${item.id}")
          else -> {}
        }
      }).addTo(disposables)
  }
}
