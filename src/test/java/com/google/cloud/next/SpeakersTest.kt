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
 * The drawer's Speakers item opens the speakers list, which shows the event's speakers from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class SpeakersTest : AppTest() {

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
  fun drawerSpeakersItemListsTheEventsSpeakers() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/speakers").document("spx").set(mapOf(
        "first_name" to "Iris", "last_name" to "Halvorsen", "job_title" to "Principal Engineer",
        "company" to "Quarry Labs", "bio" to "", "quote" to "", "is_keynote" to false, "published" to true,
        "speaker_order" to -1, "sessions" to listOf<String>(), "categories" to listOf<String>(),
        "featured_tracks" to listOf<String>(), "related_speakers" to listOf<String>(),
        "social_media" to listOf<String>()))
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    primary.get().configStore.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    primary.start().postCreate(null).resume().visible()
    settle(1000)
    primary.get().findViewById<NavigationView>(ViewIds.nav_drawer).menu.performIdentifierAction(R.id.nav_speakers, 0)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup()
    val root = secondary.get().window.decorView
    settle(8000) { "Iris Halvorsen" in texts(root) }
    assertTrue(texts(root).toString(), "Speakers" in texts(root) && "Iris Halvorsen" in texts(root))
  }
}
