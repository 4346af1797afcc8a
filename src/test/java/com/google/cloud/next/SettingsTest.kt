package com.google.cloud.next

import android.content.Context
import android.widget.Switch
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The drawer's Settings item opens the settings screen; turning its anonymous-statistics switch off
 * is stored in the app's preferences.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

  companion object {
    @BeforeClass
    @JvmStatic
    fun seed() {
      System.setProperty("firestore.seed", File("../stubs/data/firestore-seed.json").absolutePath)
    }

    @AfterClass
    @JvmStatic
    fun forgetSeed() {
      System.clearProperty("firestore.seed")
    }
  }

  @Test
  fun turningAnonymousStatisticsOffIsStored() {
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    val prefs = primary.get().configStore
    prefs.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    primary.start().postCreate(null).resume().visible()
    settle(2000)
    primary.get().findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(R.id.nav_settings, 0)
    settle(500)
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    settle(5000) { secondary.findViewById<Switch>(R.id.switch_anonymous_data)?.isChecked == true }
    val switch = secondary.findViewById<Switch>(R.id.switch_anonymous_data)
    assertTrue(switch.isChecked)
    switch.performClick()
    settle(500)
    assertFalse(switch.isChecked)
    assertEquals(false, prefs.allowAnonymousDataFlowable.blockingFirst())
    val app = RuntimeEnvironment.getApplication()
    assertFalse(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("anonymous_statistics", true))
  }
}
