/*
 * Before each test a user signs in and reserves a seat in s2, the session is rewritten so its
 * survey sv1 is available without attendance, and sv1 is written with four questions: a 1 to 5
 * rating, a required three-way choice, an optional one-answer checkbox and an optional text area.
 * One test goes through the session's rate button, answers every kind of question and checks the
 * single posted response and the seat's survey_completed flag; the other opens the same survey
 * from a session-survey link. responses() reads what was posted from the server's state JSON.
 */
package com.google.cloud.next

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Ada holds a seat in s2, whose survey sv1 (Firestore `surveys`) is open: the session's rate button or the
 * session-survey link opens it; submit stays off until every required question is answered, and the answers go to
 * the REST stand-in as one response, which marks her seat surveyed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SurveyTest : MainScreenTest() {

  private val app get() = RuntimeEnvironment.getApplication()

  /**
   * Each answer's value is its label lowercased, which is why the posted answers read "right" and
   * "yes".
   */
  private fun question(id: String, label: String, required: Boolean, type: String, vararg answers: String) =
      mapOf("id" to id, "label" to label, "required" to required, "type" to type,
          "answers" to answers.map { mapOf("label" to it, "value" to it.lowercase()) })

  @Before
  fun seatInASessionWithASurvey() {
    signInAs("ada@example.com", "user-1")
    reserveSeat("s2")
    // The seeded session is read so that the set below adds fields to it instead of replacing the
    // whole document.
    val s2 = document("events/next27/lang/en/sessions/s2").get().result!!.data!!
    @Suppress("UNCHECKED_CAST")
    val instance = s2["instance"] as Map<String, Any>
    // Map plus map replaces keys wholesale, so instance is rebuilt from its old entries to keep
    // them while overriding lifecycle and survey_requires_attendance.
    document("events/next27/lang/en/sessions/s2").set(s2 + mapOf("survey_id" to "sv1", "instance" to instance +
        mapOf("survey_requires_attendance" to false,
            "lifecycle" to mapOf("status" to "past", "can_reserve" to false, "survey_available" to true))))
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/surveys").document("sv1").set(mapOf(
        "id" to "sv1", "name" to "Session survey", "published" to true, "questions" to listOf(
            question("q1", "How was the session?", true, "Single Choice", "1", "2", "3", "4", "5"),
            question("q2", "Was it the right level?", true, "Single Choice", "Too basic", "Right", "Too deep"),
            question("q3", "Contact me about it", false, "Single Choice", "Yes"),
            question("q4", "Anything else?", false, "Textarea"))))
  }

  /** The stand-in's responses to sv1. */
  private fun responses() = JsonParser.parseString(server.state().toJson()).asJsonObject.getAsJsonObject("events")
      .getAsJsonObject("next27").getAsJsonObject("surveys")?.getAsJsonArray("sv1")

  @Test
  fun rateButtonOpensTheSurveyWhichPostsEveryAnswerOnce() {
    val primary = openMainScreen()
    val root = primary.window.decorView
    openSession(root, "Building reliable data pipelines")
    val rate = { root.findViewById<Button>(R.id.go_to_survey) }
    settle(8000) { rate()?.visibility == View.VISIBLE }
    assertEquals("Rate", rate().text.toString())
    rate().performClick()
    settle(1000)
    // Robolectric records started activities rather than launching them, so the intent is taken
    // from the application and built into a SecondaryNavActivity by hand.
    val intent = shadowOf(app).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    val survey = secondary.window.decorView
    settle(8000) { all(survey, RatingBar::class.java).isNotEmpty() }
    assertTrue(texts(survey).toString(), texts(survey).containsAll(listOf("Building reliable data pipelines",
        "How was the session?", "Was it the right level?", "Contact me about it")))
    val submit = survey.findViewById<Button>(R.id.submit_survey)
    // Required questions are still unanswered, so submit starts disabled.
    assertFalse(submit.isEnabled)

    val questions = survey.findViewById<View>(R.id.survey_questions)
    val rating = all(questions, RatingBar::class.java).single()
    // Calls the listener directly with fromUser true; a rating of 3.5 is posted as "4", as the
    // answers check below shows.
    rating.onRatingBarChangeListener.onRatingChanged(rating, 3.5f, true)
    all(questions, CheckBox::class.java).single().performClick()
    all(questions, EditText::class.java).single().setText("More demos")
    settle(500)
    // the level is required and unanswered
    assertFalse(submit.isEnabled)
    // Choosing the required level is the last missing answer, so only now may submit turn on.
    all(questions, RadioButton::class.java).first { it.text == "Right" }.performClick()
    settle(500) { submit.isEnabled }
    assertTrue(submit.isEnabled)
    submit.performClick()
    // A successful submit finishes the survey activity.
    settle(4000) { secondary.isFinishing }
    assertTrue(secondary.isFinishing)

    val response = responses()!!.single().asJsonObject
    assertEquals("user-1", response.get("uid").asString)
    // sessionTimeID is the session's instance id s2-t1, and every answer is posted as a string
    // value.
    assertEquals(JsonParser.parseString("""{"sessionTimeID": "s2-t1", "q1": "4", "q2": "right", "q3": "yes",
        "q4": "More demos"}"""), response.get("answers"))
    // The button turns off once the seat's survey_completed flag reaches the session screen, which
    // is why the flag and the "Rated" text are read after this wait.
    settle(4000) { !rate().isEnabled }
    assertEquals(true, document("events/next27/users/user-1/schedule/s2").get().result!!.data!!["survey_completed"])
    assertEquals("Rated", rate().text.toString())
    assertFalse(rate().isEnabled)
  }

  @Test
  fun sessionSurveyLinkOpensTheSurveyOfTheSessionTime() {
    openMainScreen()
    // The link names the session time s2-t1, not the survey; the screen must reach the survey
    // through that session.
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("${AppConfig.HOST_ROOT}/next/next27/session-survey?id=s2-t1"))
        .addCategory(Intent.CATEGORY_BROWSABLE)
    val survey = Robolectric.buildActivity(SecondaryNavActivity::class.java, link).setup().get().window.decorView
    settle(8000) { all(survey, RatingBar::class.java).isNotEmpty() }
    assertTrue(texts(survey).toString(), texts(survey).containsAll(listOf("Building reliable data pipelines",
        "How was the session?")))
  }
}
