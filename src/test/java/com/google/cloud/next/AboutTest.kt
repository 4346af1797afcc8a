/*
 * Drives the About screen under Robolectric without a real browser. Each link row's click is read
 * back from the activity's started-intent queue. The licences dialog is read through ShadowDialog
 * and the WebView shadow's last loaded URL.
 */
package com.google.cloud.next

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The drawer's About screen opens the privacy, terms and code-of-conduct pages in the browser and shows the
 * open-source licences, the app's licences page, in a dialog.
 */
@RunWith(RobolectricTestRunner::class)
class AboutTest : MainScreenTest() {

  @Test
  fun aboutOpensTheLegalPagesAndTheLicencesDialog() {
    val secondary = openFromDrawer(openMainScreen(), R.id.nav_about)
    // The rows below are clicked without null checks, so the test first waits for the privacy row
    // to exist.
    settle(3000) { secondary.findViewById<View>(R.id.privacy) != null }
    listOf(R.id.privacy to R.string.global_privacyPolicy_link, R.id.terms_of_service to R.string.global_termsOfService_link,
        R.id.code_of_conduct to R.string.global_codeOfConduct_link).forEach { (view, link) ->
      secondary.findViewById<View>(view).performClick()
      // nextStartedActivity removes the intent from the shadow's queue, so each loop step checks
      // only the intent its own click started.
      val intent = shadowOf(secondary).nextStartedActivity
      assertEquals(Intent.ACTION_VIEW, intent.action)
      // Compared with the string resource rather than a literal URL, so a changed link in
      // resources still passes.
      assertEquals(secondary.getString(link), intent.dataString)
    }

    secondary.findViewById<View>(R.id.open_source_libraries).performClick()
    settle(500)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(dialog.isShowing)
    assertTrue(texts(dialog.window!!.decorView).toString(),
        secondary.getString(R.string.nav_openSourceLibraries) in texts(dialog.window!!.decorView))
    // the licences page is the app's asset, which lists the libraries with their licences
    val page = all(dialog.window!!.decorView, WebView::class.java).single()
    assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).lastLoadedUrl)
    val licences = secondary.assets.open("open_source_licenses.html").reader().readText()
    // Passing the page text as the message shows the whole file when a name is missing.
    assertTrue(licences, listOf("RxJava", "Dagger", "Apache License 2.0").all { it in licences })
  }
}
