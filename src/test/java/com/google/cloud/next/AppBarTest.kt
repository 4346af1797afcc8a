/*
 * Tests the app bar of the tabbed screens with Robolectric, using helpers inherited from
 * MainScreenTest and the settle wait from AppTest. Each test opens the main screen and picks a
 * bottom-bar tab. It then clicks a menu item or a view and lets the main looper run. Last, it
 * checks which fragment tag sits in the primary or secondary container, or which activity intent
 * was started. The waits must come between the actions, because the app finishes its work on Rx
 * threads and posts the results back to the main looper.
 */
package com.google.cloud.next

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.cloud.next.filters.FilterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app bar of the tabbed screens: the search action opens the screen's own search (back returns to the list),
 * the filter action opens the filter drawer, and the My Schedule tabs' button opens session check-in.
 */
@RunWith(RobolectricTestRunner::class)
class AppBarTest : MainScreenTest() {

  /**
   * Gives the tag of the fragment that now fills container, or null when it is empty; tags such as
   * "fragment_session_search" are how these tests tell screens apart.
   */
  private fun top(activity: FragmentActivity, container: Int) =
      activity.supportFragmentManager.findFragmentById(container)?.tag

  @Test
  fun searchActionOpensTheSearchOfEachScreen() {
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    // With no until condition, settle always runs for the full 2000 ms, so the tab switch and its
    // background work are done before the menu item is clicked.
    settle(2000)
    shadowOf(primary).clickMenuItem(R.id.action_search)
    settle(1000)
    assertEquals("fragment_session_search", top(primary, R.id.primary_container))
    // Each triple holds a drawer item, the tag of its list screen and the tag of its search
    // screen; every entry opens a new secondary activity from the same primary one.
    for ((item, list, search) in listOf(Triple(R.id.nav_speakers, "fragment_speakers", "fragment_speaker_search"),
        Triple(R.id.nav_sponsors, "fragment_sponsors", "fragment_sponsor_search"),
        Triple(R.id.nav_faq, "fragment_faq", "fragment_faq_search"))) {
      val secondary = openFromDrawer(primary, item)
      settle(2000)
      shadowOf(secondary).clickMenuItem(R.id.action_search)
      settle(1000)
      assertEquals(search, top(secondary, R.id.secondary_container))
      // Back must pop only the search fragment, so the same secondary container shows the list tag
      // again rather than the activity closing.
      secondary.onBackPressed()
      settle(500)
      assertEquals(list, top(secondary, R.id.secondary_container))
    }
  }

  /** Lets a drawer's slide run to its end: the clock moves on and the screen is drawn, which steps the slide. */
  private fun slide(activity: Activity) = repeat(2) {
    // The paused looper clock moves one second per pass; the pass runs twice so that the slide
    // reaches its end before the drawer state is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val view = activity.window.decorView
    view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun filterActionOpensTheFilterDrawer() {
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(2000)
    shadowOf(primary).clickMenuItem(R.id.action_filter)
    slide(primary)
    // Two things must hold after the slide: the drawer reports open, and the filter container
    // holds a FilterFragment.
    assertTrue(primary.drawerLayout.isDrawerOpen(primary.containerView))
    assertTrue(primary.supportFragmentManager.findFragmentById(R.id.primary_filter_container) is FilterFragment)
    // Back closes the open drawer instead of leaving the screen, and a second slide lets the
    // closing motion finish before the assert.
    primary.onBackPressed()
    slide(primary)
    assertFalse(primary.drawerLayout.isDrawerOpen(primary.containerView))
  }

  @Test
  fun myScheduleButtonOpensSessionCheckIn() {
    // Check-in needs badge_in_enabled true both in the event's config and in its main wave's
    // config; the user is signed in before the screen opens.
    setConfig("events/next27", "badge_in_enabled" to true)
    setConfig("events/next27/lang/en/waves/main", "badge_in_enabled" to true)
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    val fab = primary.findViewById<FloatingActionButton>(R.id.fab)
    // The My Schedule tab appears only once the signed-in user is known, so the test polls for it
    // for up to 8 s instead of waiting a fixed time.
    settle(8000) { primary.findViewById<View>(R.id.bottom_nav_my_schedule).isShown }
    primary.findViewById<View>(R.id.bottom_nav_my_schedule).performClick()
    settle(5000) { fab.visibility == View.VISIBLE }
    assertEquals(View.VISIBLE, fab.visibility)
    fab.performClick()
    settle(500)
    // The button starts a separate activity rather than swapping fragments; Robolectric only
    // records the intent, whose "initial_fragment" extra names the target screen.
    val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals("fragment_session_check_in", started.getStringExtra("initial_fragment"))

    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(2000)
    // isOrWillBeShown is already false while the hide animation runs, so leaving My Schedule is
    // enough and no wait for the animation is needed.
    assertFalse(fab.isOrWillBeShown)
  }
}
