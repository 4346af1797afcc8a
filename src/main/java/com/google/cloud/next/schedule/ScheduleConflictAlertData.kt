/*
 * Holds the string resource ids, conflicting sessions and confirm callback for a schedule-conflict
 * alert; nullable ids mark optional end text and cancel button.
 */
package com.google.cloud.next.schedule

import java.io.Serializable

data class ScheduleConflictAlertData(
  val titleStringRes: Int = 0,
  val startTextStringRes: Int = 0,
  val endTextStringRes: Int? = null,
  val confirmButtonTitleStringRes: Int = 0,
  val cancelButtonTitleStringRes: Int? = null,
  val isRiskyChange: Boolean = false,
  val conflictingSessions: List<SessionDetailData> = listOf(),
  val confirmAction: () -> Unit = { },
  val sessionIdToAdd: String = ""
) : Serializable
