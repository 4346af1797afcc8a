package com.google.cloud.next

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer's Sponsors item opens the sponsor list, which shows the event's sponsors from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class SponsorsTest : MainScreenTest() {

  @Test
  fun drawerSponsorsItemListsTheEventsSponsors() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/exhibitors").document("t1").set(mapOf(
        "name" to "Quillwork Analytics", "type" to "sponsor", "published" to true, "logo" to "",
        "tier" to mapOf("label" to "Gold", "level" to 1, "display_type" to "featured")))
    val primary = openMainScreen()
    val secondary = openFromDrawer(primary, R.id.nav_sponsors)
    val root = secondary.window.decorView
    settle(8000) { "Quillwork Analytics" in texts(root) }
    assertTrue(texts(root).contains("Quillwork Analytics"))
  }
}
