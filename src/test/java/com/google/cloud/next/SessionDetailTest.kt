/*
 * Runs one flow through a session detail on the main screen: sign in, open the Sessions tab, tap a
 * session row, then check the detail's fields, sharing, the room link and a speaker row. An
 * activity of another package is registered for plain-text sends so the share chooser has a
 * target. The chooser's result IntentSender is fired with that component, and the test watches
 * SocialShareIntentReceiver's analyticsManager go from unreadable to readable. The tall h2000dp
 * screen keeps every row laid out, since rows are found only among the RecyclerView's attached
 * children.
 */
package com.google.cloud.next

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.analytics.SocialShareIntentReceiver
import com.google.cloud.next.speakerdetail.SpeakerDetailFragment
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Tapping a session on the Sessions tab opens its detail: time, room, description and speakers. Share starts the
 * chooser, whose callback intent, delivered, reaches SocialShareIntentReceiver; the room opens the map on it and a
 * speaker opens the speaker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SessionDetailTest : MainScreenTest() {

  @Test
  fun tappingASessionOpensItsDetailWithSpeakersAndItsShareReachesTheReceiver() {
    FirebaseAuth.getInstance().signInLocal("ada@example.com")
    val app = RuntimeEnvironment.getApplication()
    // one app on the device takes shared text
    val chat = ComponentName("com.example.chat", "com.example.chat.Share")
    // The activity must be known to the package manager before an intent filter can be attached to
    // it.
    shadowOf(app.packageManager).addActivityIfNotPresent(chat)
    shadowOf(app.packageManager).addIntentFilterForActivity(chat, IntentFilter(Intent.ACTION_SEND).apply {
      addCategory(Intent.CATEGORY_DEFAULT)
      addDataType("text/plain")
    })
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    // The list loads asynchronously; the wait ends once the session's title appears among the
    // agenda days.
    settle(8000) { agendaDays(primary).any { "Building reliable data pipelines" in it } }
    // Only rows currently attached to a day's RecyclerView are searched, so first throws if the
    // session's row is not laid out.
    val sessionRow = primary.supportFragmentManager.findFragmentByTag("fragment_schedule")!!.childFragmentManager.fragments
        .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.sessions) }
        .flatMap { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }
        .first { it.findViewById<TextView>(R.id.session_name)?.text == "Building reliable data pipelines" }
    sessionRow.performClick()
    settle(6000) { "June Okafor" in texts(primary.window.decorView) }
    // The detail fragment's tag is the detail tag followed by the session id, s2 here.
    val detail = primary.supportFragmentManager.findFragmentByTag("fragment_session_details2")!!.requireView()
    assertEquals("Building reliable data pipelines", detail.findViewById<TextView>(R.id.title).text.toString())
    assertEquals("Thursday, April 8, 10:30–11:15", detail.findViewById<TextView>(R.id.time).text.toString())
    assertEquals("Room 101", detail.findViewById<TextView>(R.id.location).text.toString())
    assertEquals("Batch and streaming jobs that recover on their own: checkpoints, retries and tests.",
        detail.findViewById<TextView>(R.id.description_view).text.toString())
    val speakers = detail.findViewById<RecyclerView>(R.id.speakers)
    // Each speaker row's first text is taken as its name; exactly one speaker is expected.
    assertEquals(listOf("June Okafor"), (0 until speakers.childCount).map { texts(speakers.getChildAt(it)).first() })

    primary.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
    settle(1000)
    val chooser = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // the receiver injects itself when an intent reaches it
    val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<SocialShareIntentReceiver>().single()
    // Reading analyticsManager throws until it is set, so a successful runCatching is the sign the
    // receiver got an intent.
    val reached = { runCatching { receiver.analyticsManager }.isSuccess }
    assertFalse(reached())
    // Sending the chooser's IntentSender with EXTRA_CHOSEN_COMPONENT plays the part of the user
    // picking the chat activity.
    chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!.sendIntent(app, 0,
        Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chat), null, null)
    settle(1000)
    assertTrue(reached())

    detail.findViewById<View>(R.id.location).performClick()
    settle(1000)
    val map = shadowOf(app).nextStartedActivity
    // The shown label is Room 101, yet the map is opened with search text R101, so the extra
    // differs from the label.
    assertEquals("fragment_map" to "R101", map.getStringExtra("initial_fragment") to map.getStringExtra("search_text"))

    speakers.getChildAt(0).performClick()
    settle(3000)
    // The speaker detail's tag is the detail tag followed by speaker id sp3.
    assertTrue(primary.supportFragmentManager.findFragmentByTag("fragment_speaker_detailsp3") is SpeakerDetailFragment)
  }
}
