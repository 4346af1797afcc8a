package com.google.cloud.next

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * The main screen opens on the Feeds tab, which lists the event's news from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class NewsFeedTest : MainScreenTest() {

  @Test
  fun feedsTabShowsTheEventsNews() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/newsfeed").document("t1").set(mapOf(
        "title" to "Doors open at eight", "body" to "Badges at the east entrance.",
        "timestamp" to Timestamp(Date()), "attendee_types" to listOf<String>()))
    val root = openMainScreen().window.decorView
    settle(8000) { "Doors open at eight" in texts(root) }
    assertTrue(texts(root).containsAll(listOf("Feeds", "Doors open at eight", "Badges at the east entrance.")))
  }
}
