package com.google.cloud.next

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer's FAQ item opens the FAQ screen, which lists the event's questions from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class FaqTest : MainScreenTest() {

  @Test
  fun drawerFaqShowsTheEventsQuestions() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/waves/main/pages/faq/modules").document("parking")
        .set(mapOf("module_type" to "faq-block", "order" to 0, "children" to listOf(mapOf(
            "module_type" to "faq-category", "order" to 1, "content_slots" to mapOf("category" to "Parking"),
            "children" to listOf(mapOf("module_type" to "faq-single", "order" to 1, "content_slots" to mapOf(
                "question" to "Where can I park my bike?", "answer" to "In the racks by the north door.")))))))
    val primary = openMainScreen()
    val secondary = openFromDrawer(primary, R.id.nav_faq)
    val root = secondary.window.decorView
    settle(8000) { "Where can I park my bike?" in texts(root) }
    assertTrue(texts(root).containsAll(listOf("Parking", "Where can I park my bike?")))
  }
}
