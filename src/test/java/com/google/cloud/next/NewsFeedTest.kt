package com.google.cloud.next

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date

/**
 * The main screen opens on the Feeds tab, which lists the event's news from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class NewsFeedTest : AppTest() {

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
  fun feedsTabShowsTheEventsNews() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/newsfeed").document("t1").set(mapOf(
        "title" to "Doors open at eight", "body" to "Badges at the east entrance.",
        "timestamp" to Timestamp(Date()), "attendee_types" to listOf<String>()))
    val controller = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    controller.get().configStore.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    controller.start().postCreate(null).resume().visible()
    val root = controller.get().window.decorView
    settle(8000) { "Doors open at eight" in texts(root) }
    assertTrue(texts(root).containsAll(listOf("Feeds", "Doors open at eight", "Badges at the east entrance.")))
  }
}
