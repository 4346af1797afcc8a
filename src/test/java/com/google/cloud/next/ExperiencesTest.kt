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
 * The drawer's Experiences item opens SecondaryNavActivity, whose Experiences screen shows the event's
 * experiences from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class ExperiencesTest : AppTest() {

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
  fun drawerExperiencesShowsTheEventsExperience() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/experiences").document("experiences")
        .set(mapOf("sections" to listOf(mapOf("order" to 1, "title" to "Rooftop garden",
            "header" to mapOf("title" to "Rooftop garden", "text" to "Quiet seats above Hall B.",
                "background_color" to "#1A73E8"),
            "content" to listOf(mapOf("order" to 1, "type" to "text", "text" to "Open all day."))))))
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    primary.get().configStore.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    primary.start().postCreate(null).resume().visible()
    settle(1000)
    primary.get().findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(R.id.nav_experiences, 0)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    val root = secondary.window.decorView
    settle(8000) { "Rooftop garden" in texts(root) }
    assertTrue(texts(root).toString(), "Rooftop garden" in texts(root))
  }
}
