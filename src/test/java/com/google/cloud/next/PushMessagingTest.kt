/*
 * Feeds data messages into the app through deliverPush and reads what it posted from Robolectric's
 * shadow NotificationManager. Notification settings live in the main screen's configStore, so each
 * test opens the main screen first to reach them. Session messages need the session setting and
 * news messages the general one. The token test calls the service's onNewToken directly and reads
 * the server's state JSON for what was sent.
 */
package com.google.cloud.next

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.cloud.next.push.NextFirebaseMessagingService
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Push: a data message that Play services broadcasts reaches NextFirebaseMessagingService through the served
 * messaging library and becomes a notification on the channel its type names, when that setting allows; a new
 * token is kept and sent to the REST stand-in. Each notification's tap opens its own screen.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessagingTest : MainScreenTest() {

  private val app get() = RuntimeEnvironment.getApplication()

  private fun notifications(): List<Notification> =
      shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

  @Test
  fun sessionAndNewsMessagesPostOnTheirChannelsAndEachTapOpensItsOwnScreen() {
    openMainScreen().configStore.apply {
      saveAllowSessionNotificationSetting(true)
      saveAllowGeneralNotificationSetting(true)
    }
    // link_type session with link_url s2 makes the tap open session s2.
    deliverPush("comm_type" to "notification", "id" to "p1", "title" to "Room change",
        "body" to "Building reliable data pipelines moved to Room 2A.", "link_type" to "session", "link_url" to "s2")
    deliverPush("comm_type" to "newsfeed", "id" to "n3", "title" to "Meet the sponsors")
    settle(3000) { notifications().size == 2 }
    // One notification per channel: comm_type notification goes to the session channel and
    // newsfeed to the general one.
    val (session, news) = listOf("fcm_session_channel", "fcm_general_channel").map { channel ->
      notifications().single { it.channelId == channel }
    }
    assertEquals("Room change", shadowOf(session).contentTitle)

    listOf(session to "Building reliable data pipelines", news to "Three sponsors will be on the expo floor").forEach { (notification, shown) ->
      val tap = shadowOf(notification.contentIntent).savedIntent
      assertEquals(SecondaryNavActivity::class.java.name, tap.component?.className)
      val root = Robolectric.buildActivity(SecondaryNavActivity::class.java, tap).setup().get().window.decorView
      settle(8000) { texts(root).any { shown in it } }
      assertTrue(texts(root).toString(), texts(root).any { shown in it })
    }
  }

  @Test
  fun newsMessagePostsOnlyWhileGeneralNotificationsAreOn() {
    val preferences = openMainScreen().configStore
    deliverPush("comm_type" to "newsfeed", "id" to "n1", "title" to "Welcome to Next '27")
    settle(2000)
    // General notifications are off by default, so n1 is dropped and not posted later.
    assertEquals(0, notifications().size)

    preferences.saveAllowGeneralNotificationSetting(true)
    deliverPush("comm_type" to "newsfeed", "id" to "n2", "title" to "The agenda is live")
    settle(3000) { notifications().isNotEmpty() }
    assertEquals("fcm_general_channel", notifications().single().channelId)
  }

  @Test
  fun newTokenIsKeptAndSentToTheRestStandIn() {
    signInAs("ada@example.com", "user-1")
    val preferences = openMainScreen().configStore
    // Waits until the profile is on the server and the user data is stored, so onNewToken runs
    // with the signed-in user known.
    settle(5000) { server.state().profile("next27", "user-1") != null && preferences.getUserData() != null }
    Robolectric.buildService(NextFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-2")
    // Reads fcm_tokens.user-1 from the server state; the value is null before any token arrives.
    val sent = { JsonParser.parseString(server.state().toJson()).asJsonObject.getAsJsonObject("fcm_tokens")
        ?.get("user-1")?.asString }
    settle(5000) { sent() == "fcm-token-2" }
    assertEquals("fcm-token-2", sent())
    assertEquals("fcm-token-2", preferences.fcmToken)
  }
}
