package com.google.cloud.next

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer's Experiences item opens SecondaryNavActivity, whose Experiences screen shows the event's
 * experiences from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class ExperiencesTest : MainScreenTest() {

  @Test
  fun drawerExperiencesShowsTheEventsExperience() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/experiences").document("experiences")
        .set(mapOf("sections" to listOf(mapOf("order" to 1, "title" to "Rooftop garden",
            "header" to mapOf("title" to "Rooftop garden", "text" to "Quiet seats above Hall B.",
                "background_color" to "#1A73E8"),
            "content" to listOf(mapOf("order" to 1, "type" to "text", "text" to "Open all day."))))))
    val primary = openMainScreen()
    val secondary = openFromDrawer(primary, R.id.nav_experiences)
    val root = secondary.window.decorView
    settle(8000) { "Rooftop garden" in texts(root) }
    assertTrue(texts(root).toString(), "Rooftop garden" in texts(root))
  }
}
