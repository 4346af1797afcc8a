/*
 * Writes version-check/android before the main screen opens, then inspects the dialog the screen
 * raises. With a minimum above the app's version the dialog can't be cancelled and its positive
 * button starts an ACTION_VIEW of the appStore link; with only the current version above,
 * dismissing the recommendation stores a timestamp, and a second main screen then raises no
 * dialog.
 */
package com.google.cloud.next

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen checks Firestore's version-check/android against the app's version (1.0.0): below the minimum it
 * shows the force-upgrade dialog; below the current version it recommends the upgrade at most once in 12 hours.
 */
@RunWith(RobolectricTestRunner::class)
class VersionCheckTest : MainScreenTest() {

  private val app get() = RuntimeEnvironment.getApplication()

  private fun versions(minimum: String, current: String) = document("version-check/android")
      .set(mapOf("appStore" to "https://store.example/apps/next", "minimum" to minimum, "current" to current))

  /**
   * Waits up to 5 seconds for a showing dialog, then returns the latest dialog whether or not the
   * wait succeeded.
   */
  private fun shownDialog(): AlertDialog? {
    settle(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog?
  }

  @Test
  fun aMinimumAboveTheAppForcesTheUpgrade() {
    versions(minimum = "2.0.0", current = "2.1.0")
    val primary = openMainScreen()
    val dialog = shownDialog()!!
    assertTrue(texts(dialog.window!!.decorView).contains(primary.getString(R.string.versionCheck_forceUpgradeHeader)))
    // Not cancellable, so the forced upgrade can't be dismissed by back or an outside tap.
    assertFalse(shadowOf(dialog).isCancelable)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    settle(200)
    val store = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, store.action)
    assertEquals("https://store.example/apps/next", store.dataString)
  }

  @Test
  fun aNewerCurrentVersionIsRecommendedOnceIn12Hours() {
    versions(minimum = "1.0.0", current = "1.1.0")
    val primary = openMainScreen()
    val dialog = shownDialog()!!
    assertTrue(texts(dialog.window!!.decorView).contains(primary.getString(R.string.versionCheck_updateAvailableAlert_title)))
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    settle(200)
    // The preferences file is named after the package; a stamp less than a minute old shows this
    // dismissal wrote it.
    val stamp = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getLong("last_recommend_upgrade_timestamp", 0)
    assertTrue(System.currentTimeMillis() - stamp < 60_000)

    // Clears recorded dialogs so getLatestDialog reports only what the second launch shows.
    ShadowDialog.reset()
    openMainScreen()
    settle(3000)
    assertEquals(null, ShadowDialog.getLatestDialog())
  }
}
