/*
 * Exercises the sponsors screen opened from the drawer. Each tab's SponsorListFragment is found
 * inside fragment_sponsors by the label of its sponsor_tier argument; the All tab is matched with
 * a null label. shown keeps only the four known sponsor names from a page's texts, and
 * openSponsors waits for the Gold tab to fill. The tests check tab order and each tier's sponsors,
 * and the All tab's letter headers. They also check a detail built from a sponsor document written
 * to Firestore, with its website and booth links, and a search that leads to a detail.
 */
package com.google.cloud.next

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment
import com.google.cloud.next.di.exhibitor.ExhibitorTier
import com.google.cloud.next.sponsorlist.SponsorListFragment
import com.google.cloud.next.sponsorsearch.SponsorSearchFragment
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The drawer's Sponsors item opens the sponsors of the seeded event: a tab per tier, a sponsor's detail and the
 * app-bar search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SponsorsTest : MainScreenTest() {

  private val names = listOf("Brightpath Software", "Cedar Networks", "Kestrel Storage", "Pillar Cloud")

  /** The sponsor list of the tab of [tier] (null: all sponsors). */
  private fun page(secondary: SecondaryNavActivity, tier: String?): View? =
      secondary.supportFragmentManager.findFragmentByTag("fragment_sponsors")?.childFragmentManager?.fragments
          ?.filterIsInstance<SponsorListFragment>()
          ?.firstOrNull { it.arguments?.getParcelable<ExhibitorTier>("sponsor_tier")?.label == tier }?.view

  /**
   * A missing page gives an empty list, so a tab not yet created reads as showing no sponsors.
   */
  private fun shown(secondary: SecondaryNavActivity, tier: String?) =
      page(secondary, tier)?.let { texts(it).filter { text -> text in names } } ?: listOf()

  private fun openSponsors(): SecondaryNavActivity {
    val secondary = openFromDrawer(openMainScreen(), R.id.nav_sponsors)
    // The Gold tab filling in is the signal that the sponsor data has loaded.
    settle(8000) { shown(secondary, "Gold").isNotEmpty() }
    return secondary
  }

  @Test
  fun tabsShowTheSponsorsUnderTheirTiersInTierOrder() {
    val secondary = openSponsors()
    val tabs = secondary.findViewById<TabLayout>(R.id.tabs)
    // The tiers come in level order, and All is the last tab.
    assertEquals(listOf("Platinum", "Gold", "Silver", "All"),
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    assertEquals(listOf("Brightpath Software"), shown(secondary, "Platinum"))
    assertEquals(listOf("Cedar Networks"), shown(secondary, "Gold"))
    assertEquals(listOf("Kestrel Storage"), shown(secondary, "Silver"))
    // On the All page the argument has no tier, so ?.label yields null and matches page(secondary,
    // null).
    tabs.getTabAt(3)!!.select()
    settle(5000) { shown(secondary, null).isNotEmpty() }
    // The All list puts a header letter before each group: B, C and K each come before one name.
    assertEquals(listOf("B", "Brightpath Software", "C", "Cedar Networks", "K", "Kestrel Storage"),
        texts(page(secondary, null)!!.findViewById(R.id.sponsor_list)))
  }

  @Test
  fun sponsorDetailShowsItsTextLinksTalksAndSessions() {
    // The new Gold sponsor is written before the screen opens. Its sessions, cloud_talks and
    // speakers ids point to seeded records, which the detail then shows by title and name.
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/exhibitors").document("spx").set(mapOf(
        "name" to "Pillar Cloud", "type" to "sponsor", "published" to true, "logo" to "", "url" to "pillar.example",
        "tier" to mapOf("label" to "Gold", "level" to 1, "display_type" to "normal"),
        "blurb" to "Managed databases for busy teams.", "booth" to "Booth 4", "location_id" to "B4",
        "exhibitor_order" to -1, "sessions" to listOf("s2"), "cloud_talks" to listOf("s5"), "speakers" to listOf("sp3"),
        "social_media" to listOf(mapOf("platform" to "Twitter", "url" to "https://social.example/pillar"))))
    val secondary = openSponsors()
    settle(5000) { "Pillar Cloud" in shown(secondary, "Gold") }
    tap(page(secondary, "Gold")!!, "Pillar Cloud")
    settle(8000) { (top(secondary) as? SponsorDetailFragment)?.view?.let { "Practical observability" in texts(it) } == true }
    val detail = top(secondary)!!.requireView()
    assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("Pillar Cloud",
        "Managed databases for busy teams.", "https://pillar.example", "Booth 4", "Building reliable data pipelines",
        "Practical observability", "June Okafor")))
    assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.twitter_image_view).visibility)

    detail.findViewById<View>(R.id.sponsor_website_button).performClick()
    val website = shadowOf(secondary).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW to "https://pillar.example", website.action to website.dataString)
    val booth = detail.findViewById<View>(R.id.location_button)
    assertTrue(booth.isEnabled)
    booth.performClick()
    // The booth button starts the map with initial_fragment fragment_map and the location_id B4 as
    // its search text, not the booth label.
    val map = shadowOf(secondary).nextStartedActivity
    assertEquals("fragment_map" to "B4", map.getStringExtra("initial_fragment") to map.getStringExtra("search_text"))
  }

  @Test
  fun searchFindsASponsorByName() {
    val secondary = openSponsors()
    shadowOf(secondary).clickMenuItem(R.id.action_search)
    settle(3000) { top(secondary) is SponsorSearchFragment }
    val results = top(secondary)!!.requireView().findViewById<View>(R.id.results)
    secondary.findViewById<EditText>(R.id.search_input).setText("Cedar")
    settle(5000) { texts(results).any { it in names } }
    assertEquals(listOf("Cedar Networks"), texts(results).filter { it in names })
    tap(results, "Cedar Networks")
    settle(5000) { top(secondary) is SponsorDetailFragment }
    // The tag tells which sponsor's detail was opened.
    assertEquals("fragment_sponsor_detailspn2", top(secondary)!!.tag)
  }
}
