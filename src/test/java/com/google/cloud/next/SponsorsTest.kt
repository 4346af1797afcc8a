package com.google.cloud.next

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
 * The drawer's Sponsors item opens the sponsor list, which shows the event's sponsors from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class SponsorsTest : AppTest() {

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
  fun drawerSponsorsItemListsTheEventsSponsors() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/exhibitors").document("t1").set(mapOf(
        "name" to "Quillwork Analytics", "type" to "sponsor", "published" to true, "logo" to "",
        "tier" to mapOf("label" to "Gold", "level" to 1, "display_type" to "featured")))
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    primary.get().configStore.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    primary.start().postCreate(null).resume().visible()
    settle(1000)
    primary.get().findViewById<NavigationView>(ViewIds.nav_drawer).menu.performIdentifierAction(R.id.nav_sponsors, 0)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(SecondaryNavActivity::class.java.name, intent.component?.className)
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup()
    val root = secondary.get().window.decorView
    settle(8000) { "Quillwork Analytics" in texts(root) }
    assertTrue(texts(root).contains("Quillwork Analytics"))
  }
}
