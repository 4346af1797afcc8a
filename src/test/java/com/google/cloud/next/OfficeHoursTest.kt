package com.google.cloud.next

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Office hours with the seed's expert sessions and themes, signed in as Ada: the drawer item opens the form, whose Next
 * is off until a track is chosen; a track, topic and product lead to the time slots of that track, a slot that overlaps
 * her seat in s3 offers the replace, the meeting is booked through the REST stand-in, its confirmation opens My
 * Schedule (also when the confirmation was rebuilt from its saved state), and the slot can't be booked again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class OfficeHoursTest : MainScreenTest() {

  /** The seats the REST stand-in keeps for user-1, by session id. */
  private fun seats() = JsonParser.parseString(server.state().toJson()).asJsonObject.getAsJsonObject("events")
      .getAsJsonObject("next27").getAsJsonObject("schedule")?.getAsJsonObject("user-1")

  /** The time-slot buttons under [view]. */
  private fun slots(view: View) = all(view, MaterialButton::class.java).filter { it.id == R.id.btn_office_hours_time }

  /** From the drawer to the time slots of the track Data and analytics, topic Warehousing and product BigQuery. */
  private fun openTimeSlots(primary: PrimaryNavActivity): SecondaryNavActivity {
    val secondary = openFromDrawer(primary, R.id.nav_office_hours)
    val root = secondary.window.decorView
    val track = root.findViewById<Spinner>(R.id.track)
    // each spinner's first row is its header
    settle(8000) { track.adapter?.count == 3 }
    val next = root.findViewById<Button>(R.id.next)
    assertFalse(next.isEnabled)
    track.setSelection((1..2).first { (track.adapter.getItem(it) as OfficeHoursTrackData).label == "Data and analytics" })
    val topic = root.findViewById<Spinner>(R.id.subcategory)
    settle(4000) { topic.isEnabled && topic.adapter?.count == 3 }
    topic.setSelection(2)
    settle(500)
    tap(root, "BigQuery")
    assertTrue(next.isEnabled)
    next.performClick()
    settle(8000) { slots(root).size == 2 }
    return secondary
  }

  @Test
  fun bookASlotReplacingAConflictingSeatAndNotTwice() {
    signInAs("ada@example.com", "user-1")
    reserveSeat("s3")
    val primary = openMainScreen()
    val item = { primary.findViewById<NavigationView>(R.id.nav_drawer).menu
        .findItem(R.id.nav_office_hours).isVisible }
    settle(8000) { item() }
    assertTrue(item())

    val secondary = openTimeSlots(primary)
    val root = secondary.window.decorView
    slots(root).first().performClick()
    settle(4000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(texts(dialog.window!!.decorView).toString(),
        texts(dialog.window!!.decorView).any { "Securing services at the edge" in it })
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle(8000) { "Ask a data engineer" in texts(root) && root.findViewById<View>(R.id.btn_view_in_sched) != null }
    assertTrue(texts(root).toString(), "Ask a data engineer" in texts(root))
    assertTrue(texts(root).toString(), "Data and analytics" in texts(root))
    val booked = seats()!!
    assertEquals(setOf("e1"), booked.keySet())
    assertEquals("warehousing", booked.getAsJsonObject("e1").get("mte_topic_name").asString)

    // the confirmation's saved state, rebuilt below
    val state = Bundle().also { InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(secondary, it) }
    root.findViewById<View>(R.id.btn_view_in_sched).performClick()
    settle(500)
    assertTrue(secondary.isFinishing)
    val started = shadowOf(primary).nextStartedActivityForResult
    shadowOf(primary).receiveResult(started.intent, shadowOf(secondary).resultCode, shadowOf(secondary).resultIntent)
    settle(8000) { "Ask a data engineer" in texts(primary.window.decorView) }
    assertTrue(texts(primary.window.decorView).toString(), "Ask a data engineer" in texts(primary.window.decorView))

    // the same confirmation rebuilt from its saved state (after a rotation, say) opens My Schedule in the main screen
    val rebuilt = Robolectric.buildActivity(SecondaryNavActivity::class.java, secondary.intent).setup(state).get()
    settle(8000) { rebuilt.findViewById<View>(R.id.btn_view_in_sched) != null }
    rebuilt.findViewById<View>(R.id.btn_view_in_sched).performClick()
    val main = shadowOf(rebuilt).nextStartedActivity
    assertEquals(PrimaryNavActivity::class.java.name, main?.component?.className)
    assertEquals("fragment_my_schedule", main.getStringExtra("initial_fragment"))

    val again = openTimeSlots(primary).window.decorView
    settle(4000) { !slots(again).first().isEnabled }
    assertFalse(slots(again).first().isEnabled)
    assertTrue(slots(again).last().isEnabled)
  }
}
