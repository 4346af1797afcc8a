/*
 * Drives the settings screen, opened from the main screen's drawer, in three tests. The first
 * turns the anonymous-statistics switch off. It then checks both the config store's flowable and
 * the shared-preference key anonymous_statistics. The second signs in and turns the master
 * notification switch on, which also checks the general and session switches. It turns session
 * announcements off, reopens the screen to see the state kept, and checks that a session push
 * posts nothing while a newsfeed push posts. The third taps calendar sync, answers the permission
 * request and checks the switch and the config store before and after.
 */
package com.google.cloud.next

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.Switch
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The drawer's Settings item opens the settings screen; turning its anonymous-statistics switch off
 * is stored in the app's preferences. Signed in, the notification switches are kept when the screen is opened again
 * and gate the pushes that are posted; turning calendar sync on asks for the calendar permission first.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : MainScreenTest() {

  @Test
  fun turningAnonymousStatisticsOffIsStored() {
    val primary = openMainScreen()
    val secondary = openFromDrawer(primary, R.id.nav_settings)
    // The switch starts checked. Because of the ?. call, the condition is false until the view
    // exists, so this also waits for the screen to inflate.
    settle(5000) { secondary.findViewById<Switch>(R.id.switch_anonymous_data)?.isChecked == true }
    val switch = secondary.findViewById<Switch>(R.id.switch_anonymous_data)
    assertTrue(switch.isChecked)
    switch.performClick()
    settle(500)
    assertFalse(switch.isChecked)
    // blockingFirst reads the flowable's current value on the test thread.
    assertEquals(false, primary.configStore.allowAnonymousDataFlowable.blockingFirst())
    val app = RuntimeEnvironment.getApplication()
    // The default passed to getBoolean is true, so this passes only if false was actually written
    // under the key.
    assertFalse(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("anonymous_statistics", true))
  }

  private val app get() = RuntimeEnvironment.getApplication()

  /** Signed in as Ada, the settings screen opened from the drawer, once its session switch shows. */
  private fun openSettings(primary: PrimaryNavActivity): SecondaryNavActivity {
    val settings = openFromDrawer(primary, R.id.nav_settings)
    // The session switch becoming visible is the readiness signal the notification tests wait for.
    settle(5000) { settings.findViewById<Switch>(R.id.switch_session_announcements)?.visibility == View.VISIBLE }
    return settings
  }

  /**
   * The list order is: master notification switch, general announcements, session announcements.
   */
  private fun checked(settings: SecondaryNavActivity) = listOf(R.id.switch_notification,
      R.id.switch_general_announcements, R.id.switch_session_announcements).map { settings.findViewById<Switch>(it).isChecked }

  @Test
  fun notificationSwitchesAreKeptAndGateThePushes() {
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    var settings = openSettings(primary)
    // Signed in but untouched, all three switches start off. Turning the master switch on then
    // takes the list from false,false,false to true,true,true.
    assertEquals(listOf(false, false, false), checked(settings))
    settings.findViewById<Switch>(R.id.switch_notification).performClick()
    settle(2000) { checked(settings) == listOf(true, true, true) }
    assertEquals(listOf(true, true, true), checked(settings))
    settings.findViewById<Switch>(R.id.switch_session_announcements).performClick()
    settle(500)
    // Back finishes this activity, so the next openSettings builds a fresh screen that has to read
    // the stored values.
    settings.onBackPressed()
    assertTrue(settings.isFinishing)

    settings = openSettings(primary)
    settle(2000) { checked(settings) == listOf(true, true, false) }
    assertEquals(listOf(true, true, false), checked(settings))
    val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    deliverPush("comm_type" to "notification", "id" to "p1", "title" to "Room change", "link_type" to "session",
        "link_url" to "s2")
    // The session push is checked right after delivery. The newsfeed push that follows is then the
    // only one expected on the notification manager.
    assertEquals(0, posted.allNotifications.size)
    deliverPush("comm_type" to "newsfeed", "id" to "n2", "title" to "The agenda is live")
    settle(3000) { posted.allNotifications.isNotEmpty() }
    // Only the general channel shows up, which also shows that the earlier session push never
    // posted later.
    assertEquals(listOf("fcm_general_channel"), posted.allNotifications.map { it.channelId })
  }

  @Test
  fun calendarSyncAsksForTheCalendarPermission() {
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    var settings = openSettings(primary)
    val calendar = Manifest.permission.READ_CALENDAR to Manifest.permission.WRITE_CALENDAR
    settings.findViewById<Switch>(R.id.switch_calendar_sync).performClick()
    settle(500)
    // The tap only requests READ_CALENDAR and WRITE_CALENDAR. The config store stays off until the
    // permission result comes back.
    val request = shadowOf(settings).lastRequestedPermission
    assertEquals(calendar.toList(), request.requestedPermissions.toList())
    assertFalse(primary.configStore.allowCalendarSync)

    // The permissions are granted on the application before the result callback, so a check of the
    // real permission state agrees with the granted results passed in.
    shadowOf(app).grantPermissions(calendar.first, calendar.second)
    settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
    settle(1000)
    assertTrue(settings.findViewById<Switch>(R.id.switch_calendar_sync).isChecked)
    assertTrue(primary.configStore.allowCalendarSync)
    settings.onBackPressed()

    settings = openSettings(primary)
    // After reopening, the switch is checked again, read back from the stored setting.
    settle(2000) { settings.findViewById<Switch>(R.id.switch_calendar_sync).isChecked }
    assertTrue(settings.findViewById<Switch>(R.id.switch_calendar_sync).isChecked)
  }
}
