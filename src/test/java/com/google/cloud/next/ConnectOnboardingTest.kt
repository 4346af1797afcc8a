/*
 * Walks the first-time Connect flow. The terms page leads to the sharing form, and saving the form
 * finishes the onboarding activity and starts the Contacts tabs. The test launches that activity
 * by hand from the recorded intent. Opening Connect again must skip the onboarding, which shows
 * that completion was stored.
 */
package com.google.cloud.next

import android.widget.Button
import com.google.cloud.next.appbar.TabbedContainerFragment
import com.google.cloud.next.connect.onboarding.ShareControlOnboardingFragment
import com.google.cloud.next.connect.onboarding.TermsOnboardingFragment
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Connect from the drawer, signed in: the first time it shows its terms, then the sharing form; saving the form
 * completes the onboarding and opens the Connect tabs, which the drawer then opens straight away.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectOnboardingTest : ConnectTest() {

  @Test
  fun onboardingIsShownOnceThenTheTabs() {
    val primary = openMainScreenAsAda()
    val onboarding = openFromDrawer(primary, R.id.nav_connect)
    // fragments lists the activity's current fragments; the terms page appears only after the
    // activity has loaded.
    settle(3000) { fragments(onboarding).any { it is TermsOnboardingFragment } }
    val terms = fragments(onboarding).single { it is TermsOnboardingFragment }
    terms.requireView().findViewById<Button>(R.id.next).performClick()
    // The test waits for isResumed so the form is the active page before its view is read and its
    // button clicked.
    settle(3000) { fragments(onboarding).any { it is ShareControlOnboardingFragment && it.isResumed } }
    val share = fragments(onboarding).single { it is ShareControlOnboardingFragment }
    // The form shows the user's profile data, so the test waits until the company text appears
    // before saving.
    settle(3000) { texts(share.requireView()).contains("Example Co") }
    share.requireView().findViewById<Button>(R.id.next).performClick()
    settle(5000) { onboarding.isFinishing }

    assertTrue(onboarding.isFinishing)
    val app = RuntimeEnvironment.getApplication()
    val contacts = shadowOf(app).nextStartedActivity
    assertEquals("fragment_contacts", contacts.getStringExtra("initial_fragment"))
    // Robolectric does not launch started activities, so the Contacts activity is built from the
    // recorded intent.
    val tabs = Robolectric.buildActivity(SecondaryNavActivity::class.java, contacts).setup().get()
    settle(2000)
    assertTrue(fragments(tabs).any { it is TabbedContainerFragment })
    assertTrue(fragments(tabs).none { it is TermsOnboardingFragment })

    // A fresh open from the drawer must go straight to the tabs, with no terms page.
    val again = openFromDrawer(primary, R.id.nav_connect)
    settle(2000)
    assertTrue(fragments(again).any { it is TabbedContainerFragment })
    assertTrue(fragments(again).none { it is TermsOnboardingFragment })
  }
}
