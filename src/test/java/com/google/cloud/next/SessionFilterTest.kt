/*
 * Drives the filter drawer on the Sessions tab end to end. allSessions is the expected agenda as a
 * set of day lists, each starting with its day heading, so a comparison ignores the order of the
 * day tabs. Every step waits for the agenda to reach its expected shape before asserting. The
 * chosen filter is checked in the app's shared preferences both after choosing and after reset.
 */
package com.google.cloud.next

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Sessions tab's filter action opens the filter drawer with the seed's groups; choosing one track leaves only
 * that track's sessions on the day tabs and keeps the choice in preferences, and reset brings every session back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SessionFilterTest : MainScreenTest() {

  /**
   * Within a day the heading comes first, then the session titles in list order.
   */
  private val allSessions = setOf(
      listOf("Thursday, April 8", "Opening keynote", "Building reliable data pipelines", "Securing services at the edge"),
      listOf("Friday, April 9", "Day two keynote", "Practical observability", "Offline-first mobile apps"))

  @Test
  fun choosingOneTrackLeavesItsSessionsAndResetBringsThemAllBack() {
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(8000) { agendaDays(primary).toSet() == allSessions }
    // The filter item uses an action view, so the click goes to that view rather than through the
    // menu.
    primary.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_filter).actionView!!.performClick()
    val drawer = primary.findViewById<View>(R.id.primary_filter_container)
    settle(3000) { chips(drawer).any { it.text == "Security" } }
    // The chip order is part of the check, not just the set of labels.
    assertEquals(listOf("Data", "Security", "Operations", "Keynote", "Breakout"), chips(drawer).map { it.text.toString() })

    chips(drawer).first { it.text == "Security" }.performClick()
    // With only Security chosen, the second day keeps no sessions and its list is empty, heading
    // included.
    settle(5000) { agendaDays(primary).toSet() == setOf(listOf("Thursday, April 8", "Securing services at the edge"), listOf()) }
    assertEquals(setOf(listOf("Thursday, April 8", "Securing services at the edge"), listOf()), agendaDays(primary).toSet())
    assertEquals("Filters (1)", drawer.findViewById<TextView>(R.id.title).text.toString())
    assertEquals("1 result", drawer.findViewById<TextView>(R.id.result_count).text.toString())
    // The preferences file is named after the package and opened with mode 0, private to the app.
    val preferences = primary.getSharedPreferences(primary.packageName, 0)
    // The stored value is matched as text, so any stored form containing security passes.
    assertEquals(true, preferences.all["selected_session_filters"].toString().contains("security"))

    drawer.findViewById<View>(R.id.clear).performClick()
    settle(5000) { agendaDays(primary).toSet() == allSessions }
    assertEquals(allSessions, agendaDays(primary).toSet())
    assertEquals("Filters", drawer.findViewById<TextView>(R.id.title).text.toString())
    // After clear the saved choice must no longer mention security, even though the preference
    // itself may remain.
    assertEquals(false, preferences.all["selected_session_filters"].toString().contains("security"))
  }

  /** The filter chips under [view]. */
  private fun chips(view: View) = all(view, Chip::class.java)
}
