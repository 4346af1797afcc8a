/*
 * Firestore-mapped label and value pair; defaults allow no-argument deserialization.
 */
package com.google.cloud.next.sessions

import com.google.firebase.firestore.PropertyName

data class SurveyAnswer(
    @field:PropertyName("label") val label: String = "",
    @field:PropertyName("value") val value: String = ""
)
