/*
 * Maps a user's schedule entry document from Firestore, whose snake_case property names match its
 * fields, and converts it to UserScheduleData. When the base class reports the document id,
 * onSetDocumentId writes that id into id.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.schedule.SessionType2
import com.google.cloud.next.schedule.UserScheduleData
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, which gives the no-argument constructor that Firestore
 * deserialization needs.
 */
data class UserSchedule(

    @PropertyName("id")
    var id: String = "",

    @PropertyName("delete_id")
    val delete_id: String = "",

    @PropertyName("entity_type")
    val entity_type: String = "",

    @PropertyName("has_scanned_in")
    val has_scanned_in: Boolean = false,

    @PropertyName("mte_comment")
    val mte_comment: String = "",

    @PropertyName("mte_meeting_id")
    val mte_meeting_id: String = "",

    @PropertyName("mte_topic_name")
    val mte_topic_name: String = "",

    @PropertyName("session_id")
    val session_id: String = "",

    @PropertyName("session_time_id")
    val session_time_id: String = "",

    @PropertyName("survey_completed")
    val survey_completed: Boolean = false
) : FirestoreDocument() {

    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        this.id = documentId
    }

    fun mapToUserScheduleData(): UserScheduleData {
        // Only five values carry over: id, session_time_id and all the mte fields are left out of
        // the result.
        return UserScheduleData(
            sessionId = session_id,
            deleteId = delete_id,
            entityType = SessionType2.fromLabel(entity_type),
            hasScannedIn = has_scanned_in,
            surveyCompleted = survey_completed
        )
    }
}
