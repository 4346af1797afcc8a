/*
 * Shows the splash layout and then routes the user onward. On every resume it waits three seconds
 * on a first launch, or no time otherwise. It then marks the launch as done and reads the first
 * terms-acceptance value and the first selected event id together. The main navigation opens only
 * when terms are accepted and the id is non-empty; otherwise onboarding opens. The splash then
 * finishes.
 */
package com.google.cloud.next.ui.splash

import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseActivity
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.util.applyCommonSchedulers

import io.reactivex.Flowable
import io.reactivex.rxkotlin.Singles

import org.jetbrains.anko.startActivity

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class SplashActivity : BaseActivity() {

  @Inject
  lateinit var userRepository: UserRepository
  @Inject
  lateinit var eventRepository: EventRepository
  @Inject
  lateinit var preferencesManager: UserPreferences


  override val layoutId get() = R.layout.activity_splash

  override fun onResume() {
    super.onResume()
    // If it's a first time launch, wait for 3 seconds
    val delay = if (preferencesManager.isFirstTimeLaunch()) 3L else 0L

    disposables.add(
      Flowable.timer(delay, TimeUnit.SECONDS)
        .applyCommonSchedulers()
        .subscribe { proceedToNextActivity() }
    )
  }

  private fun proceedToNextActivity() {
    // Set before routing, so later resumes skip the three-second wait.
    preferencesManager.setFirstTimeLaunch()
    // firstOrError turns each stream into a Single, so zip fires exactly once, after both have
    // produced their first value.
    disposables.add(
      Singles.zip(
        userRepository.hasAcceptedTermsOfService().firstOrError(),
        eventRepository.selectedEventId.firstOrError()
      ).applyCommonSchedulers()
        .subscribe { result ->
          val (hasAcceptedTerms, eventId) = result

          when {
            hasAcceptedTerms && eventId.isNotEmpty() -> startActivity<PrimaryNavActivity>()
            else -> startActivity<OnboardingActivity>()
          }

          // Removes the splash from the back stack, so pressing back from the next screen does not
          // return here.
          finish()
        })


  }

}
