/*
 * Walks the reservation flow through the session detail of the main screen and checks each write
 * in two places. server() reads the server state as JSON, and firestore() reads the user's
 * documents through the Firestore client. The first test adds two sessions that clash with s2,
 * reserves s2, bookmarks and un-bookmarks it, then tries each clashing session: declining keeps
 * s2, accepting swaps s2 for t1, and a last tap frees t1. The second test stays signed out and
 * follows the sign-in prompt to the sign-in activity.
 */
package com.google.cloud.next

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Instant

/**
 * Signed in, a session opened from its row on the Sessions tab is reserved, bookmarked and un-bookmarked from its
 * detail through the REST stand-in, whose writes reach the user's schedule and bookmarks in Firestore; reserving an
 * overlapping session shows the conflict dialog, replacing swaps the seats, and cancelling gives the seat back.
 * A guest is asked to sign in, and the dialog's Sign in opens the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SessionReservationTest : MainScreenTest() {

  /** The ids the REST stand-in keeps for user-1 under [list] ("schedule" or "bookmarks"). */
  private fun server(list: String): List<String> {
    // A missing entry for the user means no ids, so the result is an empty list.
    val user = JsonParser.parseString(server.state().toJson()).asJsonObject
        .getAsJsonObject("events").getAsJsonObject("next27").getAsJsonObject(list).get("user-1") ?: return listOf()
    // The list may be stored as an array of ids or as an object keyed by id; both give the ids in
    // stored order.
    return if (user.isJsonArray) user.asJsonArray.map { it.asString } else user.asJsonObject.keySet().toList()
  }

  /**
   * get().result is read at once, so the task must already be complete when this runs.
   */
  private fun firestore(list: String) = FirebaseFirestore.getInstance().collection("events/next27/users/user-1/$list")
      .get().result!!.documents.map { it.id }

  @Test
  fun reserveBookmarkReplaceAndCancelFromTheSessionDetail() {
    signInAs("ada@example.com", "user-1")
    // overlaps s2 (10:30-11:15)
    putSession("t1", "Tide tables in BigQuery", Instant.parse("2027-04-08T10:45:00Z"), Instant.parse("2027-04-08T11:30:00Z"))
    // starts before s2 and ends with it
    putSession("t2", "Early tides", Instant.parse("2027-04-08T10:00:00Z"), Instant.parse("2027-04-08T11:15:00Z"))
    val primary = openMainScreen()
    val root = primary.window.decorView
    // Read fresh on each call, so it follows whichever detail screen is showing; null when none
    // is.
    val button = { root.findViewById<TextView>(R.id.primary_action)?.text?.toString() }
    root.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(8000) { "Tide tables in BigQuery" in texts(root) }

    // Reserving this session first sets up the conflicts with t1 and t2 below.
    tap(root, "Building reliable data pipelines")
    settle(4000) { button() == "Add to schedule" }
    root.findViewById<View>(R.id.primary_action).performClick()
    settle(4000) { button() == "Remove from schedule" }
    // Both the server state and Firestore must hold s2 alone, so the write has to reach both.
    assertEquals(listOf("s2"), server("schedule"))
    assertEquals(listOf("s2"), firestore("schedule"))

    val bookmark = root.findViewById<TextView>(R.id.bookmark)
    bookmark.performClick()
    settle(4000) { bookmark.text == "Bookmarked" }
    assertEquals(listOf("s2"), server("bookmarks"))
    assertEquals(listOf("s2"), firestore("bookmarks"))
    bookmark.performClick()
    settle(4000) { bookmark.text == "Bookmark" }
    assertEquals(listOf<String>(), server("bookmarks"))
    assertEquals(listOf<String>(), firestore("bookmarks"))

    // back on the list, the row shows the seat
    primary.onBackPressed()
    settle(4000) { "Reserved" in texts(root) }
    tap(root, "Early tides")
    settle(4000) { button() == "Add to schedule" }
    root.findViewById<View>(R.id.primary_action).performClick()
    // t2 overlaps s2, so reserving it shows the conflict dialog instead of saving.
    settle(4000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    // The negative button keeps the existing seat, so s2 is still the only reservation.
    assertEquals(listOf("s2"), server("schedule"))
    primary.onBackPressed()
    settle(4000) { "Reserved" in texts(root) }
    tap(root, "Tide tables in BigQuery")
    settle(4000) { button() == "Add to schedule" }
    root.findViewById<View>(R.id.primary_action).performClick()
    settle(4000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    // The dialog must name the session being displaced; its texts serve as the failure message.
    assertTrue(texts(dialog.window!!.decorView).toString(),
        texts(dialog.window!!.decorView).any { "Building reliable data pipelines" in it })
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle(4000) { button() == "Remove from schedule" }
    // The positive button replaces: s2 is dropped and t1 alone remains, on the server and in
    // Firestore.
    assertEquals(listOf("t1"), server("schedule"))
    assertEquals(listOf("t1"), firestore("schedule"))

    // The same button now cancels, emptying the schedule in both places.
    root.findViewById<View>(R.id.primary_action).performClick()
    settle(4000) { button() == "Add to schedule" }
    assertEquals(listOf<String>(), server("schedule"))
    assertEquals(listOf<String>(), firestore("schedule"))
  }

  @Test
  fun aGuestIsAskedToSignInToReserve() {
    val primary = openMainScreen()
    val root = primary.window.decorView
    // No sign-in happens first, so the app runs as a guest.
    openSession(root, "Building reliable data pipelines")
    settle(4000) { root.findViewById<TextView>(R.id.primary_action)?.text?.toString() == "Add to schedule" }
    root.findViewById<View>(R.id.primary_action).performClick()
    settle(4000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(texts(dialog.window!!.decorView).toString(), "Sign in to use this feature." in texts(dialog.window!!.decorView))
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // The wait ends when the primary has started an activity; nextStartedActivity then takes it
    // off the queue.
    settle(4000) { shadowOf(primary).peekNextStartedActivity() != null }
    assertEquals(SignInActivity::class.java.name, shadowOf(primary).nextStartedActivity.component!!.className)
  }
}
