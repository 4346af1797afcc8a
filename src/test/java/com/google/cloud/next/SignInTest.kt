/*
 * Walks onboarding from SplashActivity to PrimaryNavActivity under Robolectric. The current step
 * is read as the last fragment in OnboardingActivity's support fragment manager. start prepares
 * the splash's preferences and returns the intent the splash launches. onboarding checks that this
 * intent targets OnboardingActivity and builds it. chooseEvent picks a venue from the location
 * list and builds the main screen from the next started intent. The full test passes through the
 * benefit pager, the terms, the notifications prompt and the sign-in activity, whose result is fed
 * back by hand. The second test presets the first three answers and signs in later as a guest.
 */
package com.google.cloud.next

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.firebase.ui.auth.SignInActivity
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.onboarding.AuthenticationFragment
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.ui.onboarding.OnboardingBenefitsFragment
import com.google.cloud.next.ui.onboarding.OnboardingNotificationFragment
import com.google.cloud.next.ui.onboarding.SelectLocationFragment
import com.google.cloud.next.ui.onboarding.TermsOfServiceFragment
import com.google.cloud.next.ui.splash.SplashActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Onboarding from a fresh install: the benefit pages, the terms, the notifications prompt, signing in through the
 * FirebaseUI stand-in (or "later", as guest) and choosing the event, which lands on the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest : MainScreenTest() {

  private val app get() = RuntimeEnvironment.getApplication()

  /**
   * The last fragment added is the current onboarding step; the result is null while none is
   * attached.
   */
  private fun step(activity: FragmentActivity) = activity.supportFragmentManager.fragments.lastOrNull()

  /**
   * Throws if no step is showing or the step has no view yet, because of the !! and requireView.
   */
  private fun click(activity: FragmentActivity, id: Int) =
      step(activity)!!.requireView().findViewById<View>(id).performClick()

  /** Starts the app from SplashActivity, with [prepare] applied to its preferences, and returns the next screen. */
  private fun start(prepare: (UserPreferences) -> Unit = {}): Intent {
    // The activity is only created here, so prepare can change its preferences before start and
    // resume run.
    val splash = Robolectric.buildActivity(SplashActivity::class.java).create()
    prepare(splash.get().preferencesManager)
    splash.start().postCreate(null).resume()
    // The peek leaves the intent queued, so the following nextStartedActivity can take it.
    settle(8000) { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
  }

  private fun onboarding(prepare: (UserPreferences) -> Unit = {}): ActivityController<OnboardingActivity> {
    val intent = start(prepare)
    assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
    // setup runs create, start, postCreate, resume and visible with the intent the splash
    // produced.
    return Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup()
  }

  /** The location step lists every event of the seed; picking [location] leads to the main screen. */
  private fun chooseEvent(activity: OnboardingActivity, location: String): PrimaryNavActivity {
    settle(8000) { step(activity) is SelectLocationFragment }
    val list = step(activity)!!.requireView().findViewById<RecyclerView>(ViewIds.rv_event_locations)
    // Waits until both venue rows are bound before their texts are compared.
    settle(8000) { texts(list).size == 2 }
    // The order checked is the list's order. The button whose text equals location is clicked
    // next, and first throws NoSuchElementException if no button matches.
    assertEquals(listOf("Harbor Hall, Example City", "Riverside Centre, Sample Town"), texts(list))
    (0 until list.childCount).map { list.getChildAt(it).findViewById<Button>(ViewIds.event_location) }
        .first { it.text == location }.performClick()
    settle(8000) { shadowOf(app).peekNextStartedActivity() != null }
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(PrimaryNavActivity::class.java.name, intent.component!!.className)
    val primary = Robolectric.buildActivity(PrimaryNavActivity::class.java, intent).setup().get()
    // The selected event's name fills in after the activity is set up; for the Harbor Hall choice
    // it reads Next '27.
    settle(8000) { primary.findViewById<TextView>(ViewIds.selected_event_name).text.isNotEmpty() }
    assertEquals("Next '27", primary.findViewById<TextView>(ViewIds.selected_event_name).text.toString())
    return primary
  }

  /** Whether the REST stand-in keeps a profile of [email] in event next27 (made by initialize_user). */
  private fun initialized(email: String) = JsonParser.parseString(server.state().toJson()).asJsonObject
      .getAsJsonObject("events").getAsJsonObject("next27").getAsJsonObject("profiles").entrySet()
      .any { it.value.asJsonObject.get("email")?.asString == email }

  @Test
  fun freshInstallSignsInAndChoosesTheEvent() {
    val controller = onboarding()
    val activity = controller.get()

    settle(8000) { step(activity) is OnboardingBenefitsFragment }
    val benefits = step(activity)!!.requireView()
    val pager = benefits.findViewById<ViewPager>(ViewIds.pager)
    val indicator = benefits.findViewById<TabLayout>(ViewIds.page_indicator)
    // The indicator's description counts pages from 1, while currentItem and selectedTabPosition
    // count from 0: item 4 is Page 5 of 5.
    assertEquals("Page 1 of 5", indicator.contentDescription)
    pager.currentItem = 4
    settle(500)
    assertEquals(4, indicator.selectedTabPosition)
    assertEquals("Page 5 of 5", indicator.contentDescription)
    benefits.findViewById<Button>(ViewIds.btn_get_started).performClick()

    settle(8000) { step(activity) is TermsOfServiceFragment }
    click(activity, ViewIds.btn_accept)
    settle(8000) { step(activity) is OnboardingNotificationFragment }
    click(activity, ViewIds.btn_notifications_yes)
    settle(8000) { step(activity) is AuthenticationFragment }
    click(activity, ViewIds.btn_signin)
    // The sign-in button starts an activity for result from the onboarding activity, so the peek
    // is on the activity's shadow rather than the application's.
    settle(8000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(SignInActivity::class.java.name, started.intent.component!!.className)
    // Clearing the application's queue of started activities keeps this launch from being taken
    // later for the main-screen intent that chooseEvent waits for.
    shadowOf(app).clearNextStartedActivities()

    // the sign-in screen covers onboarding; an empty email is refused with a message
    controller.pause()
    // Robolectric does not start activities by itself, so the sign-in activity is built from the
    // captured intent.
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, started.intent).setup().get()
    val email = signIn.findViewById<EditText>(android.R.id.edit)
    signIn.findViewById<Button>(android.R.id.button1).performClick()
    // An empty email sets an error on the field, and the activity stays open.
    assertNotNull(email.error)
    assertFalse(signIn.isFinishing)
    email.setText("ada@example.org")
    signIn.findViewById<Button>(android.R.id.button1).performClick()
    // The result code and data that the sign-in activity set are handed back to onboarding, as
    // onActivityResult would deliver them.
    shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    // Onboarding resumes only after the result has arrived, in the same order Android uses when a
    // covering activity returns.
    controller.resume()

    chooseEvent(activity, "Harbor Hall, Example City")
    assertEquals("ada@example.org", FirebaseAuth.getInstance().currentUser?.email)
    // initialized scans events.next27.profiles in the server's JSON state for a profile with this
    // email. The profile appears after sign-in, so it is polled before the assertion.
    settle(8000) { initialized("ada@example.org") }
    assertTrue(initialized("ada@example.org"))

    // every answer is kept: the next start goes straight to the main screen
    assertEquals(PrimaryNavActivity::class.java.name, start().component!!.className)
  }

  @Test
  fun laterLandsOnTheMainScreenAsGuest() {
    // Marking the benefits, terms and notifications prompt as done makes onboarding open directly
    // at the authentication step.
    val activity = onboarding {
      it.setHasPresentedBenefitsToTrue()
      it.setTermsOfServiceAccepted()
      it.setHasPresentedNotificationsPromptToTrue()
    }.get()
    settle(8000) { step(activity) is AuthenticationFragment }
    click(activity, ViewIds.btn_signin_later)

    val primary = chooseEvent(activity, "Harbor Hall, Example City")
    // Without sign-in there is no Firebase user, and the main screen keeps its login button
    // visible.
    assertNull(FirebaseAuth.getInstance().currentUser)
    assertEquals(View.VISIBLE, primary.findViewById<View>(ViewIds.login_button).visibility)
  }
}
