/*
 * Checks that deep links reach the right screens. Each link is resolved against the app's manifest
 * through Robolectric's package manager. The activity that the link names is built with the
 * intent, and outcome reduces the result to a single string. That string is a started activity's
 * screen or action, "dialog", the news feed with its page index, or the fragment tag in the
 * container. Links the app does not claim become "browser".
 */
package com.google.cloud.next

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.result.Link
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A VIEW intent on AppConfig.HOST_ROOT for each DeepLinks.Path (with the seed's ids) reaches the activity the
 * manifest names for it, which opens the path's screen; an unknown link is left to the browser; a Dynamic Link
 * opens its deep link.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : MainScreenTest() {

  private val app get() = RuntimeEnvironment.getApplication()

  /**
   * The BROWSABLE category is added because web-link intent filters must declare it; without it, a
   * link intent would not match them.
   */
  private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("${AppConfig.HOST_ROOT}/next/next27/$path"))
      .addCategory(Intent.CATEGORY_BROWSABLE)

  /** What the app shows after [intent]: the tag of the screen, or the tag or address of the activity it starts. */
  private fun outcome(intent: Intent): String? {
    // No matching activity in the app means the link is left to a browser, reported as "browser".
    val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return "browser"
    // Any activity other than PrimaryNavActivity is built as SecondaryNavActivity, so only these
    // two targets are expected.
    val activity: Activity = if (target == PrimaryNavActivity::class.java.name)
      Robolectric.buildActivity(PrimaryNavActivity::class.java, intent).setup().get()
    else Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    // The test waits for a started activity or a dialog; links that only swap fragments run the
    // full 3 s.
    settle(3000) { shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null }
    val started = shadowOf(app).nextStartedActivity
    val container = if (activity is PrimaryNavActivity) R.id.primary_container else R.id.secondary_container
    val fragment = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(container)
    return when {
      // A started activity wins, reported by its initial_fragment, else its class name, else its
      // action; purchase, for example, yields ACTION_VIEW.
      started != null -> started.getStringExtra("initial_fragment") ?: started.component?.className ?: started.action
      ShadowDialog.getLatestDialog() != null -> "dialog"
      // The news feed adds its pager page, so news-feed gives ":0" and notifications-feed gives
      // ":1".
      fragment?.tag == "fragment_news_feed" -> "fragment_news_feed:" + fragment.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem
      else -> fragment?.tag
    }
  }

  @Test
  fun eachPathOpensItsScreen() {
    signInAs("ada@example.com", "user-1")
    openMainScreen()
    settle(3000)
    // Activities started while the main screen opened are cleared, so outcome sees only the link's
    // own result.
    shadowOf(app).clearNextStartedActivities()
    // Detail screens carry the id in their tag, for example sessions?id=s1 giving
    // fragment_session_details1; the linked map keeps the test order.
    val expected = linkedMapOf(
        "sessions" to "fragment_schedule", "sessions?id=s1" to "fragment_session_details1",
        "map" to "fragment_map", "map?id=HALL-A" to "fragment_map",
        "my-schedule" to "fragment_my_schedule",
        "news-feed" to "fragment_news_feed:0", "news-feed?id=n1" to "fragment_news_feed_detailn1",
        "notifications-feed" to "fragment_news_feed:1",
        "session-checkin" to "fragment_session_check_in",
        "authenticate" to "fragment_profile", "profile" to "fragment_profile",
        "open-source-libraries" to "dialog",
        "speakers" to "fragment_speakers", "speakers?id=sp1" to "fragment_speaker_detail",
        "sponsors" to "fragment_sponsors", "sponsors?id=spn1" to "fragment_sponsor_detail",
        "faq" to "fragment_faq", "experiences" to "fragment_experiences", "settings" to "fragment_settings",
        "about-app" to "fragment_about", "office-hours" to "fragment_office_hours_form",
        "session-survey?id=s1-t1" to "fragment_survey",
        "connect-contacts" to "fragment_connect_onboarding_privacy_policy",
        "connect-add-connection" to "fragment_connect_onboarding_privacy_policy",
        "purchase" to Intent.ACTION_VIEW)
    // Every Path except UNKNOWN must be listed; substringBefore drops the query, so map?id=HALL-A
    // counts as map.
    assertEquals(DeepLinks.Path.values().toSet() - DeepLinks.Path.UNKNOWN,
        expected.keys.map { DeepLinks.Path.fromId(it.substringBefore('?')) }.toSet())
    for ((path, screen) in expected) {
      // Clears earlier dialogs, so a dialog from an earlier link does not make this one report
      // "dialog".
      ShadowDialog.reset()
      // The path is the failure message, naming the link that went wrong.
      assertEquals(path, screen, outcome(link(path)))
    }
  }

  @Test
  fun anUnknownLinkGoesToTheBrowser() {
    assertEquals("browser", outcome(link("agenda")))
    val primary = openMainScreen()
    // An external link becomes an implicit VIEW intent with no component, so the system chooses
    // the app that opens it.
    primary.navigate.handleLink(Link(type = "external", url = "https://example.org/page"))
    val started = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, started.action)
    assertEquals("https://example.org/page", started.dataString)
    assertNull(started.component)
  }

  @Test
  fun aDynamicLinkOpensItsDeepLink() {
    openMainScreen()
    val intent = Intent(app, PrimaryNavActivity::class.java)
    // Packs DynamicLinkData under the extra key that the Dynamic Links library reads from an
    // intent; the second argument is the deep link to open, session s2.
    SafeParcelableSerializer.serializeToIntentExtra(DynamicLinkData("https://next.page.link/x",
        "${AppConfig.HOST_ROOT}/next/next27/sessions?id=s2", 0, 0L, null, null),
        intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java, intent).setup().get()
    // The session id is added to the tag, so s2's details show as fragment_session_details2 in the
    // primary container.
    settle(3000) { primary.supportFragmentManager.findFragmentById(R.id.primary_container)?.tag == "fragment_session_details2" }
    assertEquals("fragment_session_details2", primary.supportFragmentManager.findFragmentById(R.id.primary_container)?.tag)
  }
}
