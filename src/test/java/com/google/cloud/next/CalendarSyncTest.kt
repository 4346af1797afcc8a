/*
 * Tests calendar sync from end to end against Robolectric's content resolver, which records every
 * insert and delete. turnCalendarSyncOn routes Rx errors into a list, grants the calendar
 * permissions, signs in and flips the switch in Settings. Each test then reads the Events inserts
 * and the deleted URIs that the resolver keeps. A reservation written to Firestore before sync
 * starts counts as already reserved.
 */
package com.google.cloud.next

import android.Manifest
import android.provider.CalendarContract
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Calendar sync, turned on in Settings with the calendar permission granted: the sessions already reserved and each
 * one reserved later are written to the calendar provider (Robolectric's content resolver keeps the statements), a
 * cancelled one is deleted from it, also on a device without a visible primary calendar, and an empty schedule syncs
 * nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CalendarSyncTest : MainScreenTest() {

  /**
   * Getters rather than stored values, so each access goes to the application and resolver of the
   * test that is running.
   */
  private val app get() = RuntimeEnvironment.getApplication()
  /**
   * Collects any error that reaches RxJava's global handler, so anEmptyScheduleSyncsNothing can
   * check that no error was raised.
   */
  private val errors = mutableListOf<Throwable>()
  private val calendar get() = shadowOf(app.contentResolver)
  /**
   * Only inserts on the Events URI count, and their titles come back in insert order, which the
   * asserts rely on.
   */
  private fun eventTitles() = calendar.insertStatements.filter { it.uri == CalendarContract.Events.CONTENT_URI }
      .map { it.contentValues.getAsString(CalendarContract.Events.TITLE) }

  @After
  fun forgetErrorHandler() = RxJavaPlugins.setErrorHandler(null)

  /** Signed in with calendar access granted: turns calendar sync on in Settings and returns the main screen. */
  private fun turnCalendarSyncOn(): View {
    RxJavaPlugins.setErrorHandler { errors += it }
    // Permissions are granted before sync is switched on, so the switch can turn on and the writes
    // can reach the provider.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    val settings = openFromDrawer(primary, R.id.nav_settings)
    // The switch is looked up on every call, because it may not exist yet; the null-safe read in
    // the wait allows for that.
    val switch = { settings.findViewById<Switch>(R.id.switch_calendar_sync) }
    settle(5000) { switch()?.visibility == View.VISIBLE }
    switch().performClick()
    // With an empty schedule no title ever arrives, so this wait then runs for the full 3 s before
    // the switch is checked.
    settle(3000) { eventTitles().isNotEmpty() }
    assertTrue(switch().isChecked)
    return primary.window.decorView
  }

  @Test
  fun reservedSessionsAreInTheCalendarAndACancelledOneLeavesIt() {
    // the device lists no visible primary calendar
    calendar.setCursor(CalendarContract.Calendars.CONTENT_URI,
        RoboCursor().apply { setColumnNames(listOf("_id", "account_name", "calendar_displayName", "ownerAccount")) })
    // Session s4 is put in user-1's Firestore schedule before the app opens, so it is the one
    // session already reserved when sync starts.
    FirebaseFirestore.getInstance().collection("events/next27/users/user-1/schedule").document("s4")
        .set(mapOf("session_id" to "s4", "entity_type" to "session"))
    val root = turnCalendarSyncOn()
    assertEquals(listOf("Day two keynote"), eventTitles())

    openSession(root, "Building reliable data pipelines")
    val button = { root.findViewById<TextView>(R.id.primary_action)?.text?.toString() }
    settle(4000) { button() == "Add to schedule" }
    root.findViewById<View>(R.id.primary_action).performClick()
    // Both must hold: a second insert and the button turned to "Remove from schedule"; otherwise
    // the second click could come before the reservation is stored.
    settle(4000) { eventTitles().size == 2 && button() == "Remove from schedule" }
    assertEquals(listOf("Day two keynote", "Building reliable data pipelines"), eventTitles())

    root.findViewById<View>(R.id.primary_action).performClick()
    // Removing the reservation deletes the event, even though the calendars cursor has the right
    // columns but no rows.
    settle(4000) { calendar.deletedUris.isNotEmpty() }
    // the second event the provider was given
    assertEquals(listOf(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath("2").build()), calendar.deletedUris)
  }

  @Test
  fun anEmptyScheduleSyncsNothing() {
    turnCalendarSyncOn()
    assertEquals(listOf<String>(), eventTitles())
    // An empty schedule must cause no insert and no error delivered to RxJava.
    assertEquals(listOf<Throwable>(), errors)
  }
}
