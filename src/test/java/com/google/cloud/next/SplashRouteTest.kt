/*
 * Checks where SplashActivity sends a launch, depending on the preferences prepared before it
 * resumes. nextActivityFromSplash creates the activity and applies the receiver lambda to its
 * preferencesManager. It then completes the lifecycle, asserts that the splash finished itself,
 * and returns the class name of the activity the application was asked to start.
 */
package com.google.cloud.next

import android.content.Context
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * SplashActivity's routes: onboarding on a fresh install, the main screen once the terms are accepted and an event
 * is selected.
 */
@RunWith(RobolectricTestRunner::class)
class SplashRouteTest : AppTest() {

  /** Runs the splash screen; [prepare] sees its injected preferences before it resumes. */
  private fun nextActivityFromSplash(prepare: UserPreferences.() -> Unit = {}): String? {
    val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
    val splash = controller.get()
    splash.preferencesManager.prepare()
    // prepare has already run before start and resume, so the routing sees the prepared values.
    controller.start().resume().visible()
    val app = RuntimeEnvironment.getApplication()
    settle(8000) { shadowOf(app).peekNextStartedActivity() != null }
    assertTrue(splash.isFinishing)
    return shadowOf(app).nextStartedActivity?.component?.className
  }

  @Test
  fun freshInstallGoesToOnboarding() {
    assertEquals(OnboardingActivity::class.java.name, nextActivityFromSplash())
    // the first start's wait is over: a later start goes on at once
    val app = RuntimeEnvironment.getApplication()
    // Because the default passed to getBoolean is true, the assertion holds only if the splash
    // wrote false under is_first_time_launch.
    assertFalse(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("is_first_time_launch", true))
  }

  @Test
  fun acceptedTermsAndSelectedEventGoToPrimary() {
    // Accepted terms and a selected event id are set together; the route to the main screen is
    // checked only for this pair.
    assertEquals(PrimaryNavActivity::class.java.name, nextActivityFromSplash {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    })
  }
}
