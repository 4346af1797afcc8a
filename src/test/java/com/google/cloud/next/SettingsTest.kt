package com.google.cloud.next

import android.content.Context
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The drawer's Settings item opens the settings screen; turning its anonymous-statistics switch off
 * is stored in the app's preferences.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : MainScreenTest() {

  @Test
  fun turningAnonymousStatisticsOffIsStored() {
    val primary = openMainScreen()
    val secondary = openFromDrawer(primary, R.id.nav_settings)
    settle(5000) { secondary.findViewById<Switch>(R.id.switch_anonymous_data)?.isChecked == true }
    val switch = secondary.findViewById<Switch>(R.id.switch_anonymous_data)
    assertTrue(switch.isChecked)
    switch.performClick()
    settle(500)
    assertFalse(switch.isChecked)
    assertEquals(false, primary.configStore.allowAnonymousDataFlowable.blockingFirst())
    val app = RuntimeEnvironment.getApplication()
    assertFalse(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("anonymous_statistics", true))
  }
}
