/*
 * Firestore document model of a survey, its header, footer and questions. Each field maps to a
 * stored key by PropertyName, and since every parameter has a default, Kotlin provides the
 * no-argument constructor Firestore needs when deserializing.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.contact.FirestoreDocument
import com.google.firebase.firestore.PropertyName

/**
 * Keys absent from a stored document keep these defaults, such as an empty questions list.
 */
data class Survey(
    @field:PropertyName("id") val id: String = "",
    @field:PropertyName("anonymous") val anonymous: Boolean = false,
    @field:PropertyName("description") val description: String = "",
    @field:PropertyName("footer") val footer: String = "",
    @field:PropertyName("header") val header: String = "",
    @field:PropertyName("mobile") val mobile: Boolean = false,
    @field:PropertyName("name") val name: String = "",
    @field:PropertyName("published") val published: Boolean = false,
    @field:PropertyName("survey_type") val survey_type: String = "",
    @field:PropertyName("thank_you_message") val thank_you_message: String = "",
    @field:PropertyName("questions") val questions: List<SurveyQuestion> = emptyList()
) : FirestoreDocument()
