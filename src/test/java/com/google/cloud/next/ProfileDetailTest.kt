/*
 * Edits the company on user-1's profile screen and checks the result both in the UI and in the
 * server's stored profile. The footer click starts a secondary activity, which the test builds
 * from the recorded intent and waits on until ProfileDetailFragment has a view. Each save is
 * followed by polling because it goes through the server.
 */
package com.google.cloud.next

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.cloud.next.ui.profile.detail.ProfileDetailFragment
import com.google.cloud.next.ui.profile.detail.ProfileField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The drawer's profile footer opens Ada's profile: her company, edited, is saved through user_profile and shown again;
 * an emptied company is refused, and the saved one stays.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileDetailTest : ConnectTest() {

  @Test
  fun anEditedCompanyIsSavedAndAnEmptyOneRefused() {
    val primary = openMainScreenAsAda()
    primary.findViewById<View>(R.id.nav_footer).performClick()
    settle(500)
    // Robolectric records the started activity rather than launching it, so it is built here from
    // that intent.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    settle(3000) { fragments(secondary).any { it is ProfileDetailFragment } }
    val profile = fragments(secondary).single { it is ProfileDetailFragment }.requireView()
    val company = profile.findViewById<ProfileField>(R.id.company)
    // Waits for the seeded company before editing, so the edit doesn't race the first load.
    settle(3000) { company.findViewById<TextView>(R.id.display_field).text.toString() == "Example Co" }

    save(profile, "Analytical Engines")
    settle(5000) { company.findViewById<TextView>(R.id.display_field).text.toString() == "Analytical Engines" }
    // The server's copy shows the save went out, not just that the field's text changed.
    assertEquals("Analytical Engines", server.state().profile("next27", "user-1")!!["company"].asString)
    assertEquals(View.VISIBLE, company.findViewById<TextView>(R.id.display_field).visibility)

    save(profile, "")
    settle(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
    // The refused empty value leaves the stored company as it was, and an error dialog shows
    // instead.
    assertEquals("Analytical Engines", server.state().profile("next27", "user-1")!!["company"].asString)
  }

  /** Edit, [company] in the company field, Save. */
  private fun save(profile: View, company: String) {
    // The steps follow the screen's order: edit mode first, then the new text, then Save.
    profile.findViewById<View>(R.id.edit).performClick()
    profile.findViewById<ProfileField>(R.id.company).findViewById<EditText>(R.id.edit_field).setText(company)
    profile.findViewById<View>(R.id.save).performClick()
  }
}
