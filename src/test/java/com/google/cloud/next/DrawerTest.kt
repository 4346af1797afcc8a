/*
 * Checks the drawer's visible item set against a rule for each case. A guest sees the public items
 * plus Register, and a signed-in user with the event and wave config switched on sees four more
 * items. openEach then walks a map from item to expected fragment tag through the shared
 * openFromDrawer helper, closing each screen before it opens the next. Each test seeds Firestore
 * or signs in before openMainScreen, because the drawer reads that state as the screen starts.
 */
package com.google.cloud.next

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's drawer: each item is shown by its rule (guest or registered user, the event's and wave's
 * config), opens the screen its code names in SecondaryNavActivity, and back closes that screen; the profile footer
 * and the event list.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerTest : MainScreenTest() {

  /**
   * Maps each public drawer item to the tag of the fragment it must put in the secondary
   * container; its keys are also the base of every expected visible set.
   */
  private val everyone = mapOf(R.id.nav_speakers to "fragment_speakers", R.id.nav_sponsors to "fragment_sponsors",
      R.id.nav_experiences to "fragment_experiences", R.id.nav_faq to "fragment_faq",
      R.id.nav_settings to "fragment_settings", R.id.nav_about to "fragment_about")

  /**
   * Collects the ids of only the visible menu items, so hidden items count as absent and the set
   * can be compared directly with an expected set.
   */
  private fun visibleItems(primary: PrimaryNavActivity) =
      primary.findViewById<NavigationView>(R.id.nav_drawer).menu.let { menu ->
        (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }.toSet()
      }

  /** Each item opens its screen in SecondaryNavActivity, and back closes it. */
  private fun openEach(primary: PrimaryNavActivity, items: Map<Int, String>) = items.forEach { (item, tag) ->
    val secondary = openFromDrawer(primary, item)
    // The fragment is added after the activity starts, so the test gives it time before reading
    // the container.
    settle(500)
    assertEquals(tag, secondary.supportFragmentManager.findFragmentById(R.id.secondary_container)?.tag)
    // Back on the only fragment must finish the activity rather than leave an empty container; the
    // tag names the item in a failure message.
    secondary.onBackPressed()
    assertTrue(tag, secondary.isFinishing)
  }

  @Test
  fun guestSeesThePublicItemsAndRegister() {
    val primary = openMainScreen()
    // A guest expects the six public items plus Register, and nothing from the registered set.
    val expected = everyone.keys + R.id.nav_register
    // Visibility is applied as config and auth arrive, so the test waits until the whole set
    // matches rather than just one item.
    settle(5000) { visibleItems(primary) == expected }
    assertEquals(expected, visibleItems(primary))
    openEach(primary, everyone)

    primary.findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(R.id.nav_register, 0)
    settle(500)
    // Register opens a browser intent rather than SecondaryNavActivity, so its target is read from
    // the application's started activities.
    val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, browser.action)
    assertTrue(browser.dataString, browser.dataString!!.endsWith("/next/next27"))
  }

  @Test
  fun registeredUserSeesConnectWithItsBadgeWifiCheckInAndOfficeHours() {
    // Both the event and its main wave get the flags; the drawer items below are expected only
    // when each document carries them.
    setConfig("events/next27", "badge_in_enabled" to true, "can_meet_expert" to true)
    setConfig("events/next27/lang/en/waves/main", "badge_in_enabled" to true, "can_meet_expert" to true)
    // Copies the seeded session s2 as oh1 with entity_type expert, so that the event has an expert
    // session to offer alongside can_meet_expert.
    val session = document("events/next27/lang/en/sessions/s2").get().result!!.data!!
    document("events/next27/lang/en/sessions/oh1").set(session + ("entity_type" to "expert"))
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    // For a first-time user, Connect opens on the privacy-policy onboarding screen rather than the
    // Connect screen itself.
    val registered = mapOf(R.id.nav_connect to "fragment_connect_onboarding_privacy_policy", R.id.nav_wifi to "fragment_wifi",
        R.id.nav_session_check_in to "fragment_session_check_in", R.id.nav_office_hours to "fragment_office_hours_form")
    val expected = everyone.keys + registered.keys
    settle(8000) { visibleItems(primary) == expected }
    assertEquals(expected, visibleItems(primary))
    // The Connect item's action view is the TextView that shows its badge count.
    val badge = primary.findViewById<NavigationView>(R.id.nav_drawer).menu.findItem(R.id.nav_connect).actionView as TextView
    settle(3000) { badge.text == "1" }
    assertEquals("1", badge.text.toString())
    openEach(primary, registered)
  }

  @Test
  fun profileFooterShowsTheUserAndOpensTheProfile() {
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    val name = primary.findViewById<TextView>(R.id.profile_name)
    // The name comes in after sign-in, so the test waits until the footer shows it before checking
    // the email.
    settle(8000) { name.text == "Ada Lovelace" }
    assertEquals("Ada Lovelace", name.text.toString())
    assertEquals("ada@example.com", primary.findViewById<TextView>(R.id.profile_email).text.toString())
    primary.findViewById<View>(R.id.nav_footer).performClick()
    settle(1000)
    val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    // The footer opens the profile through SecondaryNavActivity's initial_fragment extra, not
    // through a drawer item.
    assertEquals("fragment_profile", started.getStringExtra("initial_fragment"))
  }

  @Test
  fun eventListSwitchesTheSelectedEvent() {
    // next28 is next27's data with a new slug, name and location, so only those fields tell the
    // two events apart in the list.
    val next27 = document("events/next27").get().result!!.data!!
    document("events/next28").set(next27 + mapOf("slug" to "next28", "name" to "Next '28", "location" to "Pier Hall"))
    val primary = openMainScreen()
    val events = primary.findViewById<RecyclerView>(R.id.events)
    primary.findViewById<View>(R.id.event_select_container).performClick()
    settle(5000) { events.visibility == View.VISIBLE && texts(events).any { "Pier Hall" in it } }
    assertTrue(texts(events).toString(), texts(events).any { "Pier Hall" in it })
    // No row may show Harbor Hall, so next27, which is already selected, is expected to be left
    // out of the list.
    assertTrue(texts(events).none { "Harbor Hall" in it })

    // Clicks the first event_button under the list, which is next28's row because that row is the
    // only one left.
    events.findViewById<View>(R.id.event_button).performClick()
    // Switching events asks for confirmation; the new event is applied only after the positive
    // button is clicked.
    settle(1000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Choosing an event must both store its id and close the event list.
    settle(5000) { primary.configStore.selectedEventId == "next28" && events.visibility == View.GONE }
    assertEquals("next28", primary.configStore.selectedEventId)
    assertEquals(View.GONE, events.visibility)
  }
}
