/*
 * Runs one sign-in round trip through Robolectric by hand. The sign-in screen is captured as an
 * activity started for result, built as its own activity, given an email and confirmed, and its
 * result is handed back to the main screen. The main screen's views are looked up once and then
 * polled with settle, so each later check reads the same views as they change. Sign-out happens on
 * a separately built SecondaryNavActivity, but its effect is checked on the main screen, which is
 * still live.
 */
package com.google.cloud.next

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.firebase.ui.auth.SignInActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The drawer's sign-in button opens the FirebaseUI sign-in screen; once signed in, the drawer footer shows the user,
 * and signing out on the profile screen the footer opens returns the main screen to guest.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerSignInTest : MainScreenTest() {

  @Test
  fun signingInShowsTheUserInTheDrawerAndSigningOutReturnsToGuest() {
    val primary = openMainScreen()
    val login = primary.findViewById<View>(ViewIds.login_button)
    val email = primary.findViewById<TextView>(ViewIds.profile_email)
    assertEquals(View.VISIBLE, login.visibility)

    login.performClick()
    // Peek only looks, so the request stays queued for the next line to take.
    settle(5000) { shadowOf(primary).peekNextStartedActivityForResult() != null }
    val started = shadowOf(primary).nextStartedActivityForResult
    assertEquals(SignInActivity::class.java.name, started.intent.component!!.className)
    // Robolectric only records the start; the sign-in screen runs only because it is built here
    // from the recorded intent.
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
    signIn.findViewById<EditText>(android.R.id.edit).setText("ada@example.org")
    signIn.findViewById<Button>(android.R.id.button1).performClick()
    // Gives the main screen the sign-in screen's result code and data for the original request
    // intent, as the system would once that screen finishes.
    shadowOf(primary).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)

    settle(8000) { email.text.toString() == "ada@example.org" }
    assertEquals("ada@example.org", email.text.toString())
    // The expected name is the part of the email before the @.
    assertEquals("ada", primary.findViewById<TextView>(ViewIds.profile_name).text.toString())
    assertEquals(View.GONE, login.visibility)

    primary.findViewById<View>(ViewIds.nav_footer).performClick()
    settle(5000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(SecondaryNavActivity::class.java.name, intent.component?.className)
    val profile = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    // The logout button exists only after the profile screen's content has been added, so the test
    // waits for it before clicking.
    settle(5000) { profile.findViewById<View>(ViewIds.logout) != null }
    profile.findViewById<Button>(ViewIds.logout).performClick()

    settle(8000) { login.visibility == View.VISIBLE }
    assertEquals(View.VISIBLE, login.visibility)
    // Signing out must clear the auth user and also the footer's email text.
    assertNull(FirebaseAuth.getInstance().currentUser)
    assertEquals("", email.text.toString())
  }
}
