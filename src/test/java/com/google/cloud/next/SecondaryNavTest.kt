/*
 * Drives SecondaryNavActivity under Robolectric from its intents and checks which fragment sits in
 * its container afterwards. Each case builds an intent, either with an initial_fragment tag plus
 * argument extras or through newIntent with a deep-link path and id. open() starts the activity,
 * lets it settle and reads the tag of the fragment in secondary_container. Every test opens the
 * main screen first, so the secondary activity runs over it. In the tab test the secondary's
 * result is passed by hand to the primary's onActivityResult to check the tab switch.
 */
package com.google.cloud.next

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.util.Date

/**
 * SecondaryNavActivity opens the screen of each initial_fragment tag and of each detail_type/detail_id, back
 * closes it, and a main-screen tab's tag hands the tab back to the main screen (the result of its request).
 */
@RunWith(RobolectricTestRunner::class)
class SecondaryNavTest : MainScreenTest() {

  /**
   * Read on each access rather than cached, so every use sees the application Robolectric created
   * for the running test.
   */
  private val app get() = RuntimeEnvironment.getApplication()

  /** Runs SecondaryNavActivity with [intent] and returns it with the tag of the screen it shows. */
  private fun open(intent: Intent): Pair<SecondaryNavActivity, String?> {
    // setup() takes the activity through create, start, resume and visible, so its initial
    // fragment transaction has been issued before the tag is read.
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    settle(500)
    // The tag is null when no fragment occupies the container, which makes the callers'
    // assertEquals fail against the expected tag.
    return secondary to secondary.supportFragmentManager.findFragmentById(R.id.secondary_container)?.tag
  }

  /**
   * Extras from args are merged after the tag, so a bundle holding its own initial_fragment key
   * would replace it.
   */
  private fun tagIntent(tag: String, args: Bundle = Bundle()) =
      Intent(app, SecondaryNavActivity::class.java).putExtra("initial_fragment", tag).putExtras(args)

  @Test
  fun eachTagOpensItsScreenAndBackClosesIt() {
    openMainScreen()
    val day = ScheduleDateRange.PartialDay(Date.from(Instant.parse("2027-04-08T08:00:00Z")),
        Date.from(Instant.parse("2027-04-08T12:00:00Z")), false)
    // Tags whose screens need input carry it as extras: a map search text, a web URL, a session
    // id, a partial day or a contacts tab index. The rest open with an empty bundle.
    val cases = listOf(
        "fragment_about" to bundleOf(), "fragment_wifi" to bundleOf(), "fragment_settings" to bundleOf(),
        "fragment_speakers" to bundleOf(), "fragment_sponsors" to bundleOf(), "fragment_faq" to bundleOf(),
        "fragment_experiences" to bundleOf(), "fragment_session_check_in" to bundleOf(),
        "fragment_office_hours_form" to bundleOf(), "fragment_profile" to bundleOf(),
        "fragment_map" to bundleOf("search_text" to "HALL-A"),
        "fragment_web_view" to bundleOf("webview_url" to "https://events.example/next27"),
        "fragment_survey" to bundleOf("session_id" to "s1"),
        "fragment_partial_day_schedule" to bundleOf("partial_day" to day),
        "fragment_contacts" to bundleOf("tab_index" to 1), "fragment_add_contact" to bundleOf("tab_index" to 0))
    // Each case launches a fresh activity and must see it finish on back; the tag is the assertion
    // message, so a screen that stays open names itself.
    for ((tag, args) in cases) {
      val (secondary, shown) = open(tagIntent(tag, args))
      // the connect screens show their onboarding first
      val expected = if (tag == "fragment_contacts" || tag == "fragment_add_contact")
        "fragment_connect_onboarding_privacy_policy" else tag
      assertEquals(expected, shown)
      secondary.onBackPressed()
      assertTrue(tag, secondary.isFinishing)
    }
    // The session-detail tag shows a fragment tagged with the detail tag joined to the session id,
    // here s1 giving fragment_session_details1, so it is checked apart from the loop.
    assertEquals("fragment_session_details1",
        open(tagIntent("fragment_session_detail", bundleOf("session_id" to "s1"))).second)
  }

  @Test
  fun detailTypeAndIdOpenTheirScreen() {
    openMainScreen()
    // NOTIFICATIONS_FEED is the one path given no id, and it opens the news feed list instead of a
    // detail.
    for ((path, id, tag) in listOf(Triple(DeepLinks.Path.SPEAKERS, "sp1", "fragment_speaker_detail"),
        Triple(DeepLinks.Path.SPONSORS, "spn1", "fragment_sponsor_detail"),
        Triple(DeepLinks.Path.NEWS_FEED, "n1", "fragment_news_feed_detail"),
        Triple(DeepLinks.Path.NOTIFICATIONS_FEED, null, "fragment_news_feed"),
        Triple(DeepLinks.Path.SESSIONS, "s1", "fragment_session_detail"))) {
      val (secondary, shown) = open(SecondaryNavActivity.newIntent(app, path, id))
      // The path is the failure message, so a mismatch names which deep link went wrong.
      assertEquals("$path", tag, shown)
      secondary.onBackPressed()
      assertTrue(secondary.isFinishing)
    }
  }

  @Test
  fun aTabTagReturnsToTheMainScreenOnThatTab() {
    val primary = openMainScreen()
    // fragment_schedule belongs to a main-screen tab, so the secondary activity finishes during
    // setup instead of showing it.
    val (secondary, _) = open(tagIntent("fragment_schedule"))
    assertTrue(secondary.isFinishing)
    val result = shadowOf(secondary)
    assertEquals(Activity.RESULT_OK, result.resultCode)
    // The secondary was built directly rather than started by the primary, so its result is
    // delivered by hand under the primary's request code.
    primary.onActivityResult(PrimaryNavActivity.SECONDARY_ACTIVITY_REQUEST_CODE, result.resultCode, result.resultIntent)
    settle(1000)
    // The selected bottom item and the fragment in primary_container must both move to the
    // schedule, showing the tab was switched and not just highlighted.
    assertEquals(R.id.bottom_nav_sessions, primary.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    assertEquals("fragment_schedule", primary.supportFragmentManager.findFragmentById(R.id.primary_container)?.tag)
  }
}
