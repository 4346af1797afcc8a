package com.google.cloud.next

import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer's Speakers item opens the speakers list, which shows the event's speakers from Firestore.
 */
@RunWith(RobolectricTestRunner::class)
class SpeakersTest : MainScreenTest() {

  @Test
  fun drawerSpeakersItemListsTheEventsSpeakers() {
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/speakers").document("spx").set(mapOf(
        "first_name" to "Iris", "last_name" to "Halvorsen", "job_title" to "Principal Engineer",
        "company" to "Quarry Labs", "bio" to "", "quote" to "", "is_keynote" to false, "published" to true,
        "speaker_order" to -1, "sessions" to listOf<String>(), "categories" to listOf<String>(),
        "featured_tracks" to listOf<String>(), "related_speakers" to listOf<String>(),
        "social_media" to listOf<String>()))
    val primary = openMainScreen()
    val secondary = openFromDrawer(primary, R.id.nav_speakers)
    val root = secondary.window.decorView
    settle(8000) { "Iris Halvorsen" in texts(root) }
    assertTrue(texts(root).toString(), "Speakers" in texts(root) && "Iris Halvorsen" in texts(root))
  }
}
