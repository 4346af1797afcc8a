/*
 * Signs in, adds session q1, and rewrites it so its lifecycle is live with is_dory_open set and a
 * dory_url present, then opens the session's detail. Clicking the go_to_qa view starts a
 * SecondaryNavActivity, built here from the recorded intent, whose fragment_web_view WebView must
 * have loaded AppConfig.DORY_QA_URL formatted with the user's ID token, the URL-encoded dory_url
 * and the user's email.
 */
package com.google.cloud.next

import android.view.View
import android.webkit.WebView
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Instant

/**
 * A session's Questions button (Q&A open, a dory_url) opens the web page screen on the Q&A sign-in page, with the
 * signed-in user's ID token, the session's Q&A address and the user's email.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class WebViewTest : MainScreenTest() {

  @Test
  fun questionsOpenTheSessionsQaPageSignedIn() {
    signInAs("ada@example.com", "user-1")
    putSession("q1", "Ask the data team", Instant.parse("2027-04-08T13:00:00Z"), Instant.parse("2027-04-08T14:00:00Z"))
    val session = document("events/next27/lang/en/sessions/q1")
    // The stored session is read so the set below keeps its existing fields.
    val data = session.get().result!!.data!!
    @Suppress("UNCHECKED_CAST")
    val instance = data["instance"] as Map<String, Any>
    // Adding a pair replaces only that key; the instance map is rebuilt from its old entries so
    // only lifecycle changes.
    session.set(data + ("dory_url" to "https://qa.example/s/q1?room=1") + ("instance" to instance +
        ("lifecycle" to mapOf("status" to "live", "can_reserve" to true, "is_dory_open" to true))))

    val primary = openMainScreen()
    primary.navigate.openSessionDetail("q1")
    // The detail fragment's tag is fragment_session_detail followed by the session id.
    val questions = { primary.supportFragmentManager.findFragmentByTag("fragment_session_detailq1")?.view?.findViewById<View>(R.id.go_to_qa) }
    // isShown is true only when the view and all its ancestors are visible.
    settle(6000) { questions()?.isShown == true }
    questions()!!.performClick()
    settle(2000)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    settle(3000) { secondary.supportFragmentManager.findFragmentByTag("fragment_web_view")?.view != null }
    val page = secondary.supportFragmentManager.findFragmentByTag("fragment_web_view")!!.requireView()
        .findViewById<WebView>(R.id.webview)
    val token = FirebaseAuth.getInstance().currentUser!!.getIdToken(false).result!!.token
    // The dory_url goes in percent-encoded as the second argument, with colon, slashes, question
    // mark and equals escaped; the email goes in as written.
    assertEquals(AppConfig.DORY_QA_URL.format(token, "https%3A%2F%2Fqa.example%2Fs%2Fq1%3Froom%3D1", "ada@example.com"),
        shadowOf(page).lastLoadedUrl)
  }
}
