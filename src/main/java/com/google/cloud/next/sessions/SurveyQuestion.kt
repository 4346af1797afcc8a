/*
 * Models one survey question read from Firestore. It sorts the question into checkbox, rating or
 * open-ended forms using its type string and answers. It also converts between stored answer
 * values and UI states such as checked options and booleans.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.schedule.adapter.MultipleChoiceOption
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, which gives the no-argument constructor that Firestore
 * deserialization needs.
 */
data class SurveyQuestion(

    @PropertyName("id")
    val id: String = "",

    @PropertyName("label")
    val label: String = "",

    @PropertyName("participant_specific")
    val participant_specific: Boolean = false,

    @PropertyName("required")
    val required: Boolean = false,

    @PropertyName("type")
    val type: String = "",

    @PropertyName("answers")
    val answers: List<SurveyAnswer> = listOf()
) {
    companion object {
        const val SINGLE_CHOICE = "Single Choice"
        const val TEXT_AREA = "Textarea"
        const val TEXT_BOX = "Textbox"
    }

    /**
     * Empty when the question has no answers.
     */
    val yesLabel: String
        get() = answers.firstOrNull()?.label ?: ""

    /**
     * An option is checked when its value equals selectedValue, ignoring case, so "yes" matches an
     * answer value of "Yes".
     */
    internal fun getMultipleChoiceOptions(selectedValue: String) = answers.map {
        MultipleChoiceOption(it.label, it.value, checked = it.value.equals(selectedValue, ignoreCase = true))
    }

    fun getBooleanFromValue(string: String): Boolean {
        // Any non-blank value counts as true, so " " maps to false.
        return string.isNotBlank()
    }

    fun getCheckboxValueFromBoolean(updatedValue: Boolean): String {
        // Callers need at least one answer when passing true, because first throws on an empty
        // list.
        return if (updatedValue) answers.first().value else ""
    }

    val isCheckbox: Boolean
        get() {
            // A lone optional single-choice answer can act as a checkbox, toggling between its
            // value and an empty string.
            return type.equals(SINGLE_CHOICE, ignoreCase = true) && answers.size == 1 && !required
        }

    val isOpenEndedQuestion: Boolean
        get() {
            return type.equals(TEXT_AREA, ignoreCase = true) || type.equals(TEXT_BOX, ignoreCase = true)
        }

    // A rating is a single-choice question with five single-digit answers
    val isRating: Boolean
        get() {
            // Values "1" to "5" pass, while "10" fails the length check.
            return type.equals(SINGLE_CHOICE, ignoreCase = true) && answers.size == 5 && answers.all { it.value.length == 1 && it.value.single().isDigit() }
        }
}
