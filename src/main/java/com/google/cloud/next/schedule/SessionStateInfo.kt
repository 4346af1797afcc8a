/*
 * Base type for session states; Normal and Closed count as end states.
 */
package com.google.cloud.next.schedule

sealed class SessionStateInfo {
    fun isEndState() = this == SessionStateInfoNormal || this == SessionStateInfoClosed
}
