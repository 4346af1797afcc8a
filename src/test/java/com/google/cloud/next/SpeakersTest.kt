/*
 * Exercises the speakers screen opened from the drawer. Each tab's SpeakerListFragment is found
 * inside the fragment_speakers fragment by its speaker_type_is_keynote argument. shown narrows a
 * page's texts to the four seeded speaker names, so headers and other labels drop out, and
 * openSpeakers waits until each tab shows two of them. The tests cover tab labels and name order,
 * the alphabet column and placeholder photos, the track filter, a speaker's detail with sharing
 * and opening a session, and the app-bar search.
 */
package com.google.cloud.next

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.session.detail.SessionDetailFragment
import com.google.cloud.next.speaker.search.SpeakerSearchFragment
import com.google.cloud.next.speakerdetail.SpeakerDetailFragment
import com.google.cloud.next.speakerlist.SpeakerListFragment
import com.google.cloud.next.speakers.SpeakerFilter
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The drawer's Speakers item opens the speakers of the seeded event: the keynote and session-speaker tabs with the
 * alphabet scroller and the filter, a speaker's detail with their sessions, and the app-bar search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SpeakersTest : MainScreenTest() {

  private val names = listOf("Ada Moreno", "Ravi Lindqvist", "June Okafor", "Tomas Weber")

  /**
   * Returns null while the host fragment, its children or the matching page's view are not there
   * yet, so callers can poll on it.
   */
  private fun page(secondary: SecondaryNavActivity, type: SpeakerFilter): View? =
      secondary.supportFragmentManager.findFragmentByTag("fragment_speakers")?.childFragmentManager?.fragments
          ?.filterIsInstance<SpeakerListFragment>()
          ?.firstOrNull { it.arguments?.getSerializable("speaker_type_is_keynote") == type }?.view

  /**
   * A missing page reads as an empty list instead of null, so settle conditions can compare sizes
   * directly.
   */
  private fun shown(secondary: SecondaryNavActivity, type: SpeakerFilter) =
      page(secondary, type)?.let { texts(it).filter { text -> text in names } } ?: listOf()

  private fun openSpeakers(): SecondaryNavActivity {
    val secondary = openFromDrawer(openMainScreen(), R.id.nav_speakers)
    // Waiting for two names on each tab keeps the later assertions from reading a list that is
    // only partly bound.
    settle(8000) { shown(secondary, SpeakerFilter.SESSION).size == 2 && shown(secondary, SpeakerFilter.KEYNOTE).size == 2 }
    return secondary
  }

  @Test
  fun tabsListKeynoteAndSessionSpeakersInNameOrder() {
    val secondary = openSpeakers()
    val tabs = secondary.findViewById<TabLayout>(R.id.tabs)
    assertEquals(listOf("Keynote", "Sessions"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    assertEquals(listOf("Ada Moreno", "Ravi Lindqvist"), shown(secondary, SpeakerFilter.KEYNOTE))
    assertEquals(listOf("June Okafor", "Tomas Weber"), shown(secondary, SpeakerFilter.SESSION))

    val sessionPage = page(secondary, SpeakerFilter.SESSION)!!
    // The session page's alphabet column shows O and W for June Okafor and Tomas Weber, so its
    // letters follow the surname, not the first name (which would give J and T).
    assertEquals(listOf("O", "W"), texts(sessionPage.findViewById<RecyclerView>(R.id.rv_alphabet)))
    // No speaker of the seed has a photo: every row shows the placeholder.
    val placeholder = secondary.getDrawable(R.drawable.profile_image)!!.constantState
    // Each row holds either a regular thumbnail or a header thumbnail, so the elvis falls back to
    // the header view. The two pages have two rows each, four in all.
    val photos = listOf(page(secondary, SpeakerFilter.KEYNOTE)!!, sessionPage).flatMap { list ->
      list.findViewById<RecyclerView>(R.id.speakers).let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }
    }.map { it.findViewById<ImageView>(R.id.iv_thumbnail) ?: it.findViewById(R.id.iv_header_thumbnail) }
    assertEquals(4, photos.size)
    // Drawables are compared by constantState, because each ImageView holds its own Drawable
    // instance, while drawables loaded from the same resource share one constant state.
    assertTrue(photos.all { it.drawable.constantState == placeholder })
  }

  @Test
  fun filterKeepsTheSpeakersOfTheChosenTrack() {
    val secondary = openSpeakers()
    // clickMenuItem calls the options-menu handler for the filter item, just as a tap on the app
    // bar would.
    shadowOf(secondary).clickMenuItem(R.id.action_filter)
    val filters = secondary.findViewById<View>(R.id.secondary_filter_container)
    settle(5000) { "Security" in texts(filters) }
    tap(filters, "Security")
    // After Security is chosen, one session speaker stays and the keynote page becomes empty.
    settle(5000) { shown(secondary, SpeakerFilter.SESSION).size == 1 }
    assertEquals(listOf("Tomas Weber"), shown(secondary, SpeakerFilter.SESSION))
    assertEquals(listOf<String>(), shown(secondary, SpeakerFilter.KEYNOTE))
  }

  @Test
  fun speakerDetailListsTheSpeakersSessionsAndOpensOne() {
    val secondary = openSpeakers()
    tap(page(secondary, SpeakerFilter.SESSION)!!, "June Okafor")
    // The condition holds only once the top fragment is a SpeakerDetailFragment whose view already
    // lists Practical observability. The as? cast makes any other fragment read as false.
    settle(8000) { (top(secondary) as? SpeakerDetailFragment)?.view?.let { "Practical observability" in texts(it) } == true }
    val detail = top(secondary)!!.requireView()
    assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("June Okafor",
        "June works on data pipelines and on-call tooling.", "Building reliable data pipelines", "Practical observability")))

    // One app on the device takes shared text.
    val mail = ComponentName("com.example.mail", "com.example.mail.Send")
    // Registering an activity that accepts ACTION_SEND with text/plain gives the share a target.
    // The started intent is a chooser whose EXTRA_INTENT carries the shared text.
    shadowOf(secondary.packageManager).apply {
      addActivityIfNotPresent(mail)
      addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "text/plain"))
    }
    shadowOf(secondary).clickMenuItem(R.id.action_share)
    settle(500)
    val share = shadowOf(secondary).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!, "June Okafor" in share.getStringExtra(Intent.EXTRA_TEXT)!!)

    tap(detail, "Practical observability")
    settle(8000) { top(secondary) is SessionDetailFragment }
    // The fragment's tag identifies which session detail was opened.
    assertEquals("fragment_session_details5", top(secondary)!!.tag)
  }

  @Test
  fun searchFindsASpeakerByPartOfTheNameAndNothingForAnUnknownName() {
    val secondary = openSpeakers()
    shadowOf(secondary).clickMenuItem(R.id.action_search)
    settle(3000) { top(secondary) is SpeakerSearchFragment }
    val results = top(secondary)!!.requireView().findViewById<View>(R.id.results)
    val input = secondary.findViewById<EditText>(R.id.search_input)
    // Part of the surname, Okaf, is enough to find June Okafor.
    input.setText("Okaf")
    settle(5000) { texts(results).any { it in names } }
    assertEquals(listOf("June Okafor"), texts(results).filter { it in names })
    // A track's name finds its speakers through the speaker filters.
    input.setText("Security")
    settle(5000) { "Tomas Weber" in texts(results) }
    assertEquals(listOf("Tomas Weber"), texts(results).filter { it in names })
    // An unknown name leaves no speaker rows, and the fragment shows its empty view.
    input.setText("Zzyzx")
    settle(5000) { texts(results).none { it in names } }
    assertEquals(listOf<String>(), texts(results).filter { it in names })
    assertTrue(top(secondary)!!.requireView().findViewById<View>(R.id.empty_view).visibility == View.VISIBLE)
  }
}
