/*
 * Opens the main screen, waits for the first event's news, then opens the drawer's event selector,
 * which lists the one other event by its location text. Tapping that event's button raises a
 * confirmation dialog, and only its positive button is pressed to switch. After the switch the
 * config store's selected id, the header's event name and the feed text must all belong to the
 * second event.
 */
package com.google.cloud.next

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The drawer's event list shows the seed's other event; choosing it (and confirming) stores the selection and the
 * Feeds tab shows that event's news.
 */
@RunWith(RobolectricTestRunner::class)
class SwitchEventTest : MainScreenTest() {

  @Test
  fun choosingTheSecondEventShowsItsNews() {
    val primary = openMainScreen()
    val root = primary.window.decorView
    val name = primary.findViewById<TextView>(ViewIds.selected_event_name)
    // The header name is checked only after the first event's feed has loaded.
    settle(8000) { "Welcome to Next '27" in texts(root) }
    assertEquals("Next '27", name.text.toString())

    primary.findViewById<View>(ViewIds.event_select_container).performClick()
    val events = primary.findViewById<RecyclerView>(ViewIds.events)
    settle(5000) { events.childCount > 0 }
    assertEquals(listOf("Riverside Centre, Sample Town"), texts(events))
    events.getChildAt(0).findViewById<Button>(ViewIds.event_button).performClick()
    // The event button raises a confirmation dialog instead of switching at once.
    settle(1000) { ShadowDialog.getLatestDialog() != null }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    settle(8000) { "Next '28 comes to the river" in texts(root) }
    assertEquals("next28", primary.configStore.selectedEventId)
    assertEquals("Next '28", name.text.toString())
    assertTrue("Next '28 comes to the river" in texts(root))
    // The old event's news is gone, so the feed is replaced rather than appended to.
    assertFalse("Welcome to Next '27" in texts(root))
  }
}
