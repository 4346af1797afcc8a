/*
 * Turns Firebase Cloud Messaging data messages into system notifications, and passes refreshed
 * push tokens to the user record and stored preferences. Dependencies are injected in onCreate, so
 * the lateinit fields are set before the messaging callbacks read them. Each message's data map
 * becomes a NotificationData, and showNotification drops it if the user's preferences block its
 * type. Otherwise it picks channel, importance, priority and group from comm_type, builds a tap
 * intent, and posts the notification. A comm_type of exactly "notification" marks a session
 * notification, and every other value, blank included, is treated as general.
 */
package com.google.cloud.next.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import dagger.android.AndroidInjection
import javax.inject.Inject
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.notificationManager
import timber.log.Timber

/**
 * Handle message received and token changes for Firebase
 */
internal class NextFirebaseMessagingService : FirebaseMessagingService() {

  /**
   * Read in showNotification for the session and general opt-in flags, and in onNewToken for the
   * stored token.
   */
  @Inject lateinit var preferencesManager: UserPreferences
  @Inject lateinit var userRepository: UserRepository
  @Inject lateinit var analyticsManager: AnalyticsTracker

  /**
   * The channel, channel name, importance, priority and group all split on the same test, so
   * "newsfeed", blank or unknown types all land on the general channel.
   */
  private fun getChannelId(commType: String) = when (commType) {
    "notification" -> NOTIFICATION_SESSION_CHANNEL
    else -> NOTIFICATION_GENERAL_CHANNEL
  }

  private fun getChannelNameResId(commType: String): Int = when (commType) {
    "notification" -> R.string.notificationsChannel_sessions_name
    else -> R.string.notificationChannel_general_name
  }

  private fun getPriority(notification: NotificationData): Int {
    // Only session notifications are set as high priority.
    return if (notification.comm_type == "notification") {
      Notification.PRIORITY_HIGH
    } else {
      Notification.PRIORITY_DEFAULT
    }
  }

  override fun onMessageReceived(message: RemoteMessage) {
    super.onMessageReceived(message)

    // Data messages are handled, and are provided via message.getData()
    if (message?.data != null) {
      val messageData: Map<String, String> = message.data
      Timber.v("Push data: $messageData")
      Timber.v("Push json: ${Gson().toJson(messageData)}")
      // Missing keys become empty strings, so a payload without comm_type goes to the general
      // channel and opens the main screen when tapped.
      val notification = NotificationData.fromPushData(messageData)
      Timber.v("Push notification: $notification")

      showNotification(notification)
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)

    // The user record is updated first (it sends only a token that differs from the stored one),
    // then the stored token is rewritten when it changed.
    userRepository.updateUserPushToken(token)
    if (token != preferencesManager.fcmToken) {
      preferencesManager.updateFcmToken(token)
    }
  }

  override fun onCreate() {
    super.onCreate()
    // This must stay in onCreate, because the messaging callbacks arrive later and would otherwise
    // touch uninitialised lateinit fields.
    AndroidInjection.inject(this)
  }

  /**
   * Channel importance takes effect from Android O onward, while getPriority sets the equivalent
   * level on older versions.
   */
  private fun getChannelImportance(notification: NotificationData): Int {
    // See {@link NotificationManager}.
    return if (notification.comm_type == "notification") {
      NotificationManager.IMPORTANCE_HIGH
    } else {
      NotificationManager.IMPORTANCE_DEFAULT
    }
  }

  /**
   * Separate group keys keep session and news feed notifications in different bundles.
   */
  private fun getGroupKey(notification: NotificationData): String =
    if (notification.comm_type == "notification") {
      "notifications_group"
    } else {
      "newsfeed_group"
    }

  /**
   * Branches are checked in order. A "notification" whose link type or URL is blank falls through
   * to the main screen, opening the news feed fragment at tab 1. When a link is present but
   * parseLink returns null, it opens the notifications feed instead.
   */
  private fun buildContentIntent(notification: NotificationData): Intent =
    when {
      notification.comm_type.equals("newsfeed", ignoreCase = true) ->
        SecondaryNavActivity.newIntent(this, DeepLinks.Path.NEWS_FEED, notification.id)

      notification.comm_type.equals("notification", ignoreCase = true) &&
       notification.link_type.isNotBlank() &&
       notification.link_url.isNotBlank() -> {
        val link = DeepLinks.parseLink(notification.getLink())
        if (link == null) {
          SecondaryNavActivity.newIntent(
            this,
            DeepLinks.Path.NOTIFICATIONS_FEED,
          )
        } else {
          SecondaryNavActivity.newIntent(
            this,
            link.path,
            link.parameter,
          )
        }
      }

      else ->
        AnkoInternals.createIntent(this, PrimaryNavActivity::class.java, emptyArray())
          .putExtra("initial_fragment", FRAGMENT_NEWS_FEED)
          .putExtra("tab_index", 1)
    }

  private fun showNotification(notification: NotificationData) {
    // These checks compare case-sensitively, so a comm_type such as "NEWSFEED" is posted without
    // any preference check.
    if (notification.comm_type == "notification" && !preferencesManager.allowSessionNotification) {
      return
    }
    if (notification.comm_type == "newsfeed" && !preferencesManager.allowGeneralNotification) {
      return
    }
    val channelId = getChannelId(notification.comm_type)

    // Channels exist only from API 26. Creating a channel with an id that already exists does not
    // add a second channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationChannel = NotificationChannel(
        channelId,
        getString(getChannelNameResId(notification.comm_type)),
        getChannelImportance(notification),
      )
      this.notificationManager.createNotificationChannel(notificationChannel)
    }

    val notificationBuilder = NotificationCompat.Builder(this, channelId)
    notificationBuilder.setSmallIcon(R.drawable.ic_n_glyph_white)
    // ifBlank falls back to the plain title and body when the push-specific text is blank or
    // whitespace.
    notificationBuilder.setContentTitle(notification.push_title.ifBlank { notification.title })
    notificationBuilder.setContentText(notification.push_body.ifBlank { notification.body })
    notificationBuilder.setGroup(getGroupKey(notification))
    notificationBuilder.setAutoCancel(true)
    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
    notificationBuilder.setPriority(getPriority(notification))

    val intent = buildContentIntent(notification)
    // With CLEAR_TOP, an instance of the target activity already on the stack is brought forward
    // instead of stacking a copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // FLAG_ONE_SHOT lets the pending intent be sent only once. Its request code is the id the
    // notification is posted under, so each notification keeps its own intent.
    val notificationId = notification.id.hashCode()
    val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
    notificationBuilder.setContentIntent(pendingIntent)

    // Posting under an id already shown replaces that notification. An empty id hashes to 0, so
    // notifications without an id overwrite one another.
    this.notificationManager.notify(notificationId, notificationBuilder.build())

    // Contact links are tracked as a received connect request.
    if (notification.link_type == "contact") {
      analyticsManager.trackEvent(AnalyticsTracker.ConnectRequestReceivedEvent())
    }
  }

  companion object {
    private const val NOTIFICATION_SESSION_CHANNEL = "fcm_session_channel"
    private const val NOTIFICATION_GENERAL_CHANNEL = "fcm_general_channel"
    private const val FRAGMENT_NEWS_FEED = "fragment_news_feed"
  }
}
