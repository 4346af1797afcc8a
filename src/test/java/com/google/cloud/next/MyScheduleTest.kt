/*
 * Tests the My Schedule tab with user-1's schedule written straight into Firestore before the
 * screen opens. Each test signs in as user-1, seeds documents with reserve or putSession, opens
 * the main screen and clicks the bottom-nav item. The day pages fill asynchronously, so each test
 * polls days with settle until the expected titles appear. The h2000dp qualifier gives a
 * 2000dp-tall screen, so a page lays out more of its rows at once and their texts can be read.
 */
package com.google.cloud.next

import android.view.View
import com.google.cloud.next.data.event.config.TimedEvent
import com.google.cloud.next.myschedule.MyScheduleDayFragment
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * The My Schedule tab: a page per day with the user's reserved sessions of that day, the office-hours card while
 * expert sessions are open to book, and a free slot of today that opens the partial-day schedule of the open sessions
 * in it. The user's schedule is put into Firestore as the REST server's document writer would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MyScheduleTest : MainScreenTest() {

  /**
   * A getter, so each use builds a fresh reference to the collection. The path is fixed to user-1,
   * so every test here must sign in as user-1 for the app to read what it writes.
   */
  private val schedule get() = FirebaseFirestore.getInstance().collection("events/next27/users/user-1/schedule")

  /**
   * Writes a document whose id is the session id, carrying session_id and entity_type; set
   * replaces any earlier document with that id. Plain sessions use the default type, and the
   * office-hours test passes expert for e1.
   */
  private fun reserve(sessionId: String, entityType: String = "session") =
      schedule.document(sessionId).set(mapOf("session_id" to sessionId, "entity_type" to entityType))

  /** The texts of each day page of My Schedule that has a view, by its day. */
  private fun days(primary: PrimaryNavActivity): Map<LocalDate, List<String>> =
      fragments(primary).filterIsInstance<MyScheduleDayFragment>().filter { it.view != null }
          .associate { day ->
            day.requireArguments().getParcelable<TimedEvent>("date")!!.start.toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDate() to texts(day.requireView())
          }

  /**
   * The day pages come after this click, so callers still wait with settle before reading them.
   */
  private fun openMySchedule(): PrimaryNavActivity {
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_my_schedule).performClick()
    return primary
  }

  @Test
  fun reservedSessionsShowUnderTheirDays() {
    signInAs("ada@example.com", "user-1")
    reserve("s2")
    reserve("s4")
    val primary = openMySchedule()
    val thursday = LocalDate.parse("2027-04-08")
    val friday = LocalDate.parse("2027-04-09")
    // the pager holds the page of each day
    settle(8000) { days(primary)[friday].orEmpty().contains("Day two keynote") &&
        days(primary)[thursday].orEmpty().contains("Building reliable data pipelines") }
    // Takes one snapshot so every assertion checks the same pages, and days.toString() as the
    // message prints all page texts on failure. getValue throws if a day has no page with a view,
    // which the wait above rules out for both days.
    val days = days(primary)
    assertTrue(days.toString(), "Building reliable data pipelines" in days.getValue(thursday))
    // Each title must also be absent from the other day, so a session listed on every page fails.
    assertFalse(days.toString(), "Day two keynote" in days.getValue(thursday))
    assertTrue(days.toString(), "Day two keynote" in days.getValue(friday))
    assertFalse(days.toString(), "Building reliable data pipelines" in days.getValue(friday))
  }

  /** The card shows while an expert session is open and none is booked, and not once it is closed. */
  @Test
  fun officeHoursCardRule() {
    signInAs("ada@example.com", "user-1")
    // Merges can_meet_expert into the event document's config; SetOptions.merge keeps the event's
    // other fields.
    FirebaseFirestore.getInstance().collection("events").document("next27")
        .set(mapOf("config" to mapOf("can_meet_expert" to true)), SetOptions.merge())
    putSession("e1", "Ask a data engineer", Instant.parse("2027-04-08T14:00:00Z"),
        Instant.parse("2027-04-08T14:30:00Z"), entityType = "expert")
    reserve("s2")
    val primary = openMySchedule()
    val thursday = LocalDate.parse("2027-04-08")
    // Re-reads the pages on every call, since the card comes and goes while the test runs.
    val card = { days(primary)[thursday].orEmpty().contains("Office hours") }
    settle(8000) { card() }
    assertTrue(days(primary).toString(), card())

    // Booking e1 with the expert entity type hides the card, and deleting that document brings it
    // back.
    reserve("e1", entityType = "expert")
    settle(4000) { !card() }
    assertFalse(days(primary).toString(), card())
    schedule.document("e1").delete()
    settle(4000) { card() }
    assertTrue(days(primary).toString(), card())

    // The close button on the first laid-out page dismisses the card, and it stays hidden though
    // no expert session is booked.
    fragments(primary).filterIsInstance<MyScheduleDayFragment>().first { it.view != null }
        .requireView().findViewById<View>(R.id.close).performClick()
    settle(4000) { !card() }
    assertFalse(days(primary).toString(), card())
  }

  /** Today's free slot after a reserved session opens the open sessions that fit in it. */
  @Test
  fun freeSlotOpensThePartialDaySchedule() {
    signInAs("ada@example.com", "user-1")
    // Everything is built in the device's zone on the current date, so the test works on whatever
    // day it runs.
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    fun at(hour: Int, minute: Int = 0) = today.atTime(hour, minute).atZone(zone).toInstant()
    // today is a day of the event, for the user's attendee type (general) and the default one
    val days = mapOf("days" to listOf(mapOf("start" to Timestamp(Date.from(at(8))),
        "end" to Timestamp(Date.from(at(20))), "show_by_default" to true)))
    // The day runs 08:00 to 20:00 today. With r1 reserved from 09:00 to 10:00, the free time is
    // 08:00 to 09:00 and 10:00 to 20:00, and t2 at 12:00 to 12:45 falls in the later slot.
    FirebaseFirestore.getInstance().collection("events").document("next27")
        .set(mapOf("chronology" to mapOf("general" to days, "attendee" to days)), SetOptions.merge())
    putSession("r1", "Morning standup on streaming", at(9), at(10))
    putSession("t2", "Noon tour of the tide tables", at(12), at(12, 45))
    reserve("r1")
    reserve("s2")
    val primary = openMySchedule()
    settle(8000) { days(primary)[today].orEmpty().contains("Morning standup on streaming") }
    val page = fragments(primary).filterIsInstance<MyScheduleDayFragment>()
        .first { it.view != null && texts(it.requireView()).contains("Morning standup on streaming") }.requireView()
    val slots = ArrayList<View>()
    // Collects every view whose text is the find-sessions string; the last one is the slot after
    // r1.
    page.findViewsWithText(slots, RuntimeEnvironment.getApplication().getString(R.string.sessions_findSessions),
        View.FIND_VIEWS_WITH_TEXT)
    assertTrue(texts(page).toString(), slots.isNotEmpty())
    slots.last().performClick()
    settle(500)
    // Robolectric records a started activity instead of launching it, so the test takes the intent
    // and builds the activity itself.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(SecondaryNavActivity::class.java.name, intent.component?.className)
    val partialDay = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    settle(8000) { "Noon tour of the tide tables" in texts(partialDay.window.decorView) }
    assertTrue(texts(partialDay.window.decorView).toString(),
        "Noon tour of the tide tables" in texts(partialDay.window.decorView))
    // r1 is reserved and ends before the slot, so the partial-day list leaves it out.
    assertFalse("Morning standup on streaming" in texts(partialDay.window.decorView))
  }
}
