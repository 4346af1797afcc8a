/*
 * Holds the display fields of one session's detail view as plain values; only categories and
 * seatsAvailable have no defaults and must always be passed.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.sessions.SessionDetail
import com.google.cloud.next.ui.model.ContentCategoryData

/**
 * headerBg and lifecycleState stay null unless set, so readers must handle their absence.
 */
data class SessionDetailInfoData(
    val sessionName: String = "",
    val timespan: String = "",
    val location: String = "",
    val categories: List<ContentCategoryData>,
    val seatsAvailable: String,
    val headerBg: Int? = null,
    val type: String = "",
    val entityType: String = "",
    val appearsInSessions: Boolean = false,
    val isReservable: Boolean = false,
    val allowsScheduleConflicts: Boolean = false,
    val mandatory: Boolean = false,
    val ndaRequired: Boolean = false,
    val locationId: String = "",
    val surveyId: String = "",
    val isDoryOpen: Boolean = false,
    val doryUrl: String = "",
    val isKeynote: Boolean = false,
    val lifecycleState: SessionDetail.LifecycleState? = null,
)
