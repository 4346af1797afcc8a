package com.google.cloud.next

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The drawer's FAQ item opens the FAQ screen, which lists the event's questions from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class FaqTest : AppTest() {

  companion object {
    @BeforeClass
    @JvmStatic
    fun seed() {
      System.setProperty("firestore.seed", File("../stubs/data/firestore-seed.json").absolutePath)
    }

    @AfterClass
    @JvmStatic
    fun forgetSeed() {
      System.clearProperty("firestore.seed")
    }
  }

  private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
  }

  @Test
  fun drawerFaqShowsTheEventsQuestions() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/waves/main/pages/faq/modules").document("parking")
        .set(mapOf("module_type" to "faq-block", "order" to 0, "children" to listOf(mapOf(
            "module_type" to "faq-category", "order" to 1, "content_slots" to mapOf("category" to "Parking"),
            "children" to listOf(mapOf("module_type" to "faq-single", "order" to 1, "content_slots" to mapOf(
                "question" to "Where can I park my bike?", "answer" to "In the racks by the north door.")))))))
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    primary.get().configStore.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    primary.start().postCreate(null).resume().visible()
    settle(2000)
    primary.get().findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(R.id.nav_faq, 0)
    settle(500)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    val root = secondary.window.decorView
    settle(8000) { "Where can I park my bike?" in texts(root) }
    assertTrue(texts(root).containsAll(listOf("Parking", "Where can I park my bike?")))
  }
}
