/*
 * Checks that the Experiences drawer item follows the event's experiences document, and what the
 * screen shows when that document exists. The first test opens the screen from the drawer, waits
 * for the tabs and item text, then clicks a Button found by its label and reads the started
 * intent's detail_type. The second test deletes the document before the main screen is built, so
 * the drawer never sees it.
 */
package com.google.cloud.next

import android.view.View
import android.widget.Button
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.appbar.DeepLinks
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The drawer shows Experiences only when the event has experiences; the screen has a tab per group of the seed, and
 * an item's link opens its target.
 */
@RunWith(RobolectricTestRunner::class)
class ExperiencesTest : MainScreenTest() {

  @Test
  fun drawerExperiencesShowsATabPerGroupAndFollowsAnItemsLink() {
    val primary = openMainScreen()
    assertTrue(primary.findViewById<NavigationView>(R.id.nav_drawer).menu.findItem(R.id.nav_experiences).isVisible)
    val secondary = openFromDrawer(primary, R.id.nav_experiences)
    val root = secondary.window.decorView
    val tabs = secondary.findViewById<TabLayout>(R.id.tabs)
    // The tabs and item content load separately, so the test waits for both the tab count and an
    // item's link label.
    settle(8000) { tabs.tabCount == 2 && "Find the booths" in texts(root) }
    assertEquals(listOf("Expo floor", "Evening social"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    assertTrue(texts(root).containsAll(listOf("Meet the sponsors", "Booths are open from 10:00 to 17:00 on both days.")))

    // findViewsWithText also matches plain text views, so the results are narrowed to Buttons to
    // get the clickable link.
    val button = ArrayList<View>().also { root.findViewsWithText(it, "Find the booths", View.FIND_VIEWS_WITH_TEXT) }
        .filterIsInstance<Button>().first()
    button.performClick()
    settle(3000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
    // The link's target is carried as the detail_type extra of the started activity; this item is
    // expected to lead to the map.
    assertEquals(DeepLinks.Path.MAP,
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getSerializableExtra("detail_type"))
  }

  @Test
  fun drawerHidesExperiencesWhenTheEventHasNone() {
    // The delete must come before openMainScreen; the drawer's visibility is decided from the data
    // it reads at start.
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/experiences").document("experiences").delete()
    val primary = openMainScreen()
    // A plain wait, because there is no change to poll for; the item must still be hidden
    // afterwards.
    settle(3000)
    assertFalse(primary.findViewById<NavigationView>(R.id.nav_drawer).menu.findItem(R.id.nav_experiences).isVisible)
  }
}
