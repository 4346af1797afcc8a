/*
 * Tests the bottom navigation of the main screen while a user signs in and then out. The test
 * first waits for My Schedule to appear. It then clicks every tab and checks the selected item,
 * the fragment in the primary container and the back-stack depth.
 */
package com.google.cloud.next

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The main screen's bottom bar: each tab replaces the root screen with its own, My Schedule shows only while the
 * user may reserve sessions, and back from a tab's root leaves the app.
 */
@RunWith(RobolectricTestRunner::class)
class BottomBarTest : MainScreenTest() {

  @Test
  fun eachTabOpensItsScreenAndMyScheduleFollowsTheUser() {
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    val bar = primary.findViewById<BottomNavigationView>(R.id.bottom_navigation)
    val mySchedule = bar.menu.findItem(R.id.bottom_nav_my_schedule)
    // My Schedule is hidden until the signed-in user is known, so the test polls for up to 8 s.
    settle(8000) { mySchedule.isVisible }
    assertTrue(mySchedule.isVisible)
    for ((item, tag) in listOf(R.id.bottom_nav_sessions to "fragment_schedule", R.id.bottom_nav_map to "fragment_map",
        R.id.bottom_nav_feeds to "fragment_news_feed", R.id.bottom_nav_my_schedule to "fragment_my_schedule")) {
      primary.findViewById<View>(item).performClick()
      settle(1000)
      assertEquals(item, bar.selectedItemId)
      assertEquals(tag, primary.supportFragmentManager.findFragmentById(R.id.primary_container)?.tag)
      // The back stack stays at one entry on every tab, so a tab replaces the root screen instead
      // of stacking on it; this is why back later leaves the app.
      assertEquals(1, primary.supportFragmentManager.backStackEntryCount)
    }

    // Signing out while on My Schedule must hide that tab, select Sessions and put
    // fragment_schedule back in the container.
    FirebaseAuth.getInstance().signOut()
    settle(5000) { !mySchedule.isVisible }
    assertFalse(mySchedule.isVisible)
    assertEquals(R.id.bottom_nav_sessions, bar.selectedItemId)
    assertEquals("fragment_schedule", primary.supportFragmentManager.findFragmentById(R.id.primary_container)?.tag)

    primary.onBackPressed()
    // No settle is needed here: back from a tab's root finishes the activity at once.
    assertTrue(primary.isFinishing)
  }
}
