/*
 * Tests the Feeds tab for a signed-in speaker. The test signs in as user-3, puts a profile with
 * the speaker attendee type on the server, and waits for a speaker-only item before reading rows.
 * The list and the detail fill asynchronously, so each step polls with settle, and an activity the
 * app starts is built from its recorded intent.
 */
package com.google.cloud.next

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The main screen opens on the Feeds tab, which lists the seed's news for the signed-in user's attendee type (a
 * speaker), newest first; an item opens its detail, whose link opens its target.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NewsFeedTest : MainScreenTest() {

  /**
   * Every seeded news title. Filtering the screen's texts to these drops other labels, and the one
   * title left out of the expected order must not show for a speaker.
   */
  private val seedTitles = listOf("Welcome to Next '27", "The agenda is live", "Meet the sponsors",
      "Speaker ready room", "Lunch vouchers")

  /** The main screen of a signed-in speaker (a profile put into the REST stand-in), once the speaker's news shows. */
  private fun openAsSpeaker(): PrimaryNavActivity {
    signInAs("grace@example.com", "user-3")
    // The attendee_types array makes this a speaker's profile, and that decides which news the
    // feed lists.
    server.state().putProfile("next27", "user-3", JsonParser.parseString("""{"name": "Grace Hopper",
        "registered": true, "attendee_types": [{"label": "Speaker", "value": "speaker", "order": 1}]}""").asJsonObject)
    val primary = openMainScreen()
    settle(8000) { "Speaker ready room" in texts(primary.window.decorView) }
    return primary
  }

  @Test
  fun feedsTabListsTheSpeakersNewsNewestFirst() {
    val root = openAsSpeaker().window.decorView
    // Compares order as well as content, so both the filter by attendee type and the newest-first
    // sort are checked.
    assertEquals(listOf("Meet the sponsors", "Speaker ready room", "The agenda is live", "Welcome to Next '27"),
        texts(root).filter { it in seedTitles })
  }

  @Test
  fun newsItemOpensItsDetailWhoseLinkOpensItsTarget() {
    val primary = openAsSpeaker()
    // Only laid-out rows are children of the RecyclerView, which is why the screen is 1600dp tall.
    val list = primary.findViewById<RecyclerView>(R.id.rv_feeds_list)
    (0 until list.childCount).map { list.getChildAt(it) }
        .first { "Speaker ready room" in texts(it) }.performClick()
    // The detail fragment is added under a tag ending in the item's id, n4 here, and its view
    // exists only once the transaction has run.
    settle(3000) { primary.supportFragmentManager.findFragmentByTag("fragment_news_feed_detailn4")?.view != null }
    val detail = primary.supportFragmentManager.findFragmentByTag("fragment_news_feed_detailn4")!!.requireView()
    // The headline is bound after the view exists, so the text checks wait for it.
    settle(3000) { detail.findViewById<TextView>(R.id.headline).text.isNotEmpty() }
    assertTrue(texts(detail).containsAll(listOf("Speaker ready room",
        "Your ready room is Room 2B, open from 07:30 on both days. Meet the other speakers there.")))
    assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.media_container).visibility)
    assertEquals("The speaker ready room", detail.findViewById<View>(R.id.image).contentDescription)

    detail.findViewById<Button>(R.id.btn_link).performClick()
    settle(3000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    // The link's target is a speaker page, named by the detail_type extra.
    assertEquals(DeepLinks.Path.SPEAKERS, intent.getSerializableExtra("detail_type"))
    val root = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get().window.decorView
    settle(8000) { "Ada Moreno" in texts(root) }
    assertTrue(texts(root).toString(), "Ada Moreno" in texts(root))
  }
}
