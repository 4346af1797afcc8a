/*
 * Builds SurveyQuestion values directly, each answer labelled with the uppercase of its value, and
 * checks which of the three kind flags a question gets and which multiple-choice option comes out
 * checked.
 */
package com.google.cloud.next

import com.google.cloud.next.sessions.SurveyAnswer
import com.google.cloud.next.sessions.SurveyQuestion
import org.junit.Assert.assertEquals
import org.junit.Test

/** Which kind of row a survey question gets, and which of its choices shows checked. */
class SurveyQuestionRulesTest {

  private fun question(required: Boolean, type: String, vararg values: String) =
      SurveyQuestion(id = "q", required = required, type = type, answers = values.map { SurveyAnswer(it.uppercase(), it) })

  /** (rating, checkbox, open-ended) */
  private fun kind(question: SurveyQuestion) = Triple(question.isRating, question.isCheckbox, question.isOpenEndedQuestion)

  @Test
  fun fiveDigitsAreARatingOneOptionalAnswerACheckboxTextOpenEndedTheRestMultipleChoice() {
    // Answers "1" to "5" make a rating; replacing the last with "ten" leaves the question none of
    // the three kinds.
    assertEquals(Triple(true, false, false), kind(question(true, "single choice", "1", "2", "3", "4", "5")))
    assertEquals(Triple(false, false, false), kind(question(true, "Single Choice", "1", "2", "3", "4", "ten")))
    // A question with a single answer is a checkbox only when it isn't required.
    assertEquals(Triple(false, true, false), kind(question(false, "Single Choice", "yes")))
    assertEquals(Triple(false, false, false), kind(question(true, "Single Choice", "yes")))
    // Text types are open-ended whether or not they are required and whatever their case.
    assertEquals(Triple(false, false, true), kind(question(false, "Textbox")))
    assertEquals(Triple(false, false, true), kind(question(true, "textarea")))
  }

  @Test
  fun theAnsweredChoiceIsCheckedWhateverItsCase() {
    // The answer "RIGHT" matches the value "right", so option matching ignores case; labels come
    // out uppercase because the helper set them so.
    val options = question(true, "Single Choice", "low", "right", "high").getMultipleChoiceOptions("RIGHT")
    assertEquals(listOf(false, true, false), options.map { it.checked })
    assertEquals(listOf("LOW", "RIGHT", "HIGH"), options.map { it.label })
  }
}
