package com.google.cloud.next

import android.webkit.WebView
import androidx.core.os.bundleOf
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Navigator.openWebView opens the web page screen, which loads the given URL.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewTest : MainScreenTest() {

  @Test
  fun openWebViewLoadsTheGivenUrl() {
    openMainScreen().navigate.openWebView(bundleOf("webview_url" to "https://events.example/next27/live"))
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    settle(3000) { secondary.supportFragmentManager.findFragmentByTag("fragment_web_view")?.view != null }
    val page = secondary.supportFragmentManager.findFragmentByTag("fragment_web_view")!!.requireView()
        .findViewById<WebView>(R.id.webview)
    assertEquals("https://events.example/next27/live", shadowOf(page).lastLoadedUrl)
  }
}
