/*
 * Checks the URL that the drawer's Register item opens, once as a guest and once signed in as
 * user-3. The item is invoked through the menu, and the browser intent is taken from Robolectric's
 * record of started activities.
 */
package com.google.cloud.next

import android.content.Intent
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The drawer's Register item opens the event's registration page in the browser; for a signed-in user it opens the
 * profile URL that the REST stand-in gives.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest : MainScreenTest() {

  private fun register(primary: PrimaryNavActivity): Intent {
    // performIdentifierAction runs the item as if it were chosen, without opening the drawer.
    primary.findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(R.id.nav_register, 0)
    settle(5000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
    // nextStartedActivity removes the intent, so each call of register sees only its own.
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
  }

  @Test
  fun registerOpensTheEventsRegistrationPage() {
    val intent = register(openMainScreen())
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(String.format(AppConfig.REGISTRATION_BASE_URL, "next27"), intent.dataString)
  }

  @Test
  fun signedInRegisterOpensTheProfileUrl() {
    signInAs("grace@example.com", "user-3")
    val primary = openMainScreen()
    settle(5000) { server.state().profile("next27", "user-3") != null && primary.configStore.getUserData() != null }
    val intent = register(primary)
    assertEquals(Intent.ACTION_VIEW, intent.action)
    // The signed-in URL comes from the server, so it starts with the server's base URL held in
    // next.api.base.url.
    assertTrue(intent.dataString, intent.dataString!!.startsWith(System.getProperty("next.api.base.url")!!))
  }
}
