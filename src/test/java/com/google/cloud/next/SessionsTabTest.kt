/*
 * Writes one session document into the Firestore collection for event next27's English sessions,
 * opens the main screen, taps the bottom navigation's Sessions item and checks that the session's
 * name appears among the screen's texts. The document is written before the main screen is opened.
 * The settle condition waits for the same text that the final assertion checks.
 */
package com.google.cloud.next

import android.view.View
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant
import java.util.Date

/**
 * The main screen's Sessions tab shows the event's sessions from Firestore. A tall screen lets the day's list lay out
 * every row (keynotes sort first and their cards are tall).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SessionsTabTest : MainScreenTest() {

  /**
   * Parses an ISO-8601 instant such as 2027-04-08T08:15:00Z into a Firestore Timestamp by way of
   * java.util.Date, which keeps millisecond precision.
   */
  private fun at(instant: String) = Timestamp(Date.from(Instant.parse(instant)))

  @Test
  fun sessionsTabShowsTheEventsSessions() {
    // The map fills in every field of a session document, including the nested instance with its
    // times, room and lifecycle. A start of 08:15 and an end of 08:45 give a 30-minute slot on the
    // same day.
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/sessions").document("t1").set(mapOf(
        "name" to "Tide tables in BigQuery", "abbreviation" to "N27-T1", "entity_type" to "session",
        "session_type" to "Breakout", "meeting_type" to "general", "summary" to "Reading the harbour's data.",
        "is_keynote" to false, "is_reservable" to false, "appears_in_sessions" to true,
        "allows_schedule_conflicts" to true, "add_to_calendar" to false, "restrict_share" to false,
        "categories" to listOf<Any>(), "speakers" to listOf<String>(), "location_id" to "HALL-A",
        "permissions" to mapOf("schedule" to listOf<String>(), "view" to listOf<String>()),
        "instance" to mapOf("start_time" to at("2027-04-08T08:15:00Z"), "end_time" to at("2027-04-08T08:45:00Z"),
            "room" to "Hall A", "building" to "Harbor Hall", "seat_availability" to "open", "time_id" to "t1-t1",
            "share_url" to "https://events.example/next27/sessions/t1",
            "lifecycle" to mapOf("status" to "future", "can_reserve" to false))))
    val root = openMainScreen().window.decorView
    root.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(8000) { "Tide tables in BigQuery" in texts(root) }
    // The message argument is the whole list of texts, so a failure shows what the screen did
    // display instead.
    assertTrue(texts(root).toString(), "Tide tables in BigQuery" in texts(root))
  }
}
