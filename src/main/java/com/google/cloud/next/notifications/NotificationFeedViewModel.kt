/*
 * Declares the notification feed's streams and its tap handler, adding them to the alert-aware
 * view model contract.
 */
package com.google.cloud.next.notifications

import com.google.cloud.next.result.Link
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.newsfeed.list.DisplayItem as NotificationListItem
import com.google.cloud.next.ui.model2.NotificationItemData
import io.reactivex.Flowable

interface NotificationFeedViewModel : AlertAwareViewModel {
  val shareEvents: Flowable<NotificationListItem>

  val notificationFeed: Flowable<List<NotificationListItem>>

  /**
   * Tap results arrive through the streams, not as return values.
   */
  fun onNotificationTapped(notificationItem: NotificationItemData)

  val playVideoEvents: Flowable<String>
  val linksToOpen: Flowable<Link>
}
