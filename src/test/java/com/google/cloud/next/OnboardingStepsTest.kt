/*
 * Checks OnboardingStepsCombiner.apply as a plain function of four answered-flags, the auth state
 * and the chosen event id, without the Android runtime. A fresh install gets all five steps in
 * order, and each true flag drops a step. An empty event id keeps SELECT_LOCATION, and
 * AUTHENTICATION stays only for a guest.
 */
package com.google.cloud.next

import com.google.cloud.next.ui.onboarding.OnboardingPresenter.OnboardingStepsCombiner
import com.google.cloud.next.ui.onboarding.OnboardingStep.AUTHENTICATION
import com.google.cloud.next.ui.onboarding.OnboardingStep.BENEFITS
import com.google.cloud.next.ui.onboarding.OnboardingStep.NOTIFICATIONS
import com.google.cloud.next.ui.onboarding.OnboardingStep.SELECT_LOCATION
import com.google.cloud.next.ui.onboarding.OnboardingStep.TERMS_OF_SERVICE
import com.google.cloud.next.user.AuthState
import org.junit.Assert.assertEquals
import org.junit.Test

/** The onboarding steps OnboardingStepsCombiner gives from what the user has already answered. */
class OnboardingStepsTest {

  private val steps = OnboardingStepsCombiner()

  @Test
  fun aFreshInstallGetsEveryStepInOrder() {
    assertEquals(listOf(BENEFITS, TERMS_OF_SERVICE, NOTIFICATIONS, AUTHENTICATION, SELECT_LOCATION),
        steps.apply(false, false, false, false, AuthState.Guest, ""))
  }

  @Test
  fun answeredStepsAreLeftOut() {
    // A false second flag keeps TERMS_OF_SERVICE, and the empty event id keeps SELECT_LOCATION.
    assertEquals(listOf(TERMS_OF_SERVICE, SELECT_LOCATION), steps.apply(true, false, true, true, AuthState.Guest, ""))
    assertEquals(listOf<Any>(), steps.apply(true, true, true, true, AuthState.Guest, "next27"))
  }

  @Test
  fun onlyAGuestIsAskedToSignIn() {
    assertEquals(listOf(AUTHENTICATION), steps.apply(true, true, true, false, AuthState.Guest, "next27"))
    // With the fourth flag false, a guest gets AUTHENTICATION but an unauthenticated user gets
    // nothing.
    assertEquals(listOf<Any>(), steps.apply(true, true, true, false, AuthState.Unauthenticated, "next27"))
  }
}
