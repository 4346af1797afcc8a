package com.google.cloud.next

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.firebase.ui.auth.SignInActivity
import com.google.cloud.next.ui.onboarding.AuthenticationFragment
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.ui.onboarding.SelectLocationFragment
import com.google.cloud.next.ui.splash.SplashActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Onboarding's sign-in step: its button opens the FirebaseUI sign-in screen, and signing in there leaves a signed-in
 * user and moves onboarding on to the next step.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest : MainScreenTest() {

  private fun step(activity: FragmentActivity) = activity.supportFragmentManager.fragments.lastOrNull()

  @Test
  fun signingInMovesPastTheAuthenticationStep() {
    val app = RuntimeEnvironment.getApplication()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).create()
    splash.get().preferencesManager.apply {
      setHasPresentedBenefitsToTrue()
      setTermsOfServiceAccepted()
      setHasPresentedNotificationsPromptToTrue()
    }
    splash.start().postCreate(null).resume()
    settle(8000) { shadowOf(app).peekNextStartedActivity() != null }
    val controller = Robolectric.buildActivity(OnboardingActivity::class.java, shadowOf(app).nextStartedActivity)
        .setup()
    shadowOf(app).clearNextStartedActivities()
    val activity = controller.get()
    settle(5000) { step(activity) is AuthenticationFragment }
    step(activity)!!.requireView().findViewById<Button>(ViewIds.btn_signin).performClick()
    settle(5000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(SignInActivity::class.java.name, started.intent.component!!.className)

    val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
    signIn.findViewById<EditText>(android.R.id.edit).setText("ada@example.com")
    signIn.findViewById<Button>(android.R.id.button1).performClick()
    val result = shadowOf(signIn)
    shadowOf(activity).receiveResult(started.intent, result.resultCode, result.resultIntent)

    settle(8000) { step(activity) is SelectLocationFragment }
    assertEquals("ada@example.com", FirebaseAuth.getInstance().currentUser?.email)
    assertTrue(step(activity) is SelectLocationFragment)
  }
}
