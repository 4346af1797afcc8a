/*
 * Bundles a session's state info with its status message and colour.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.appbar.MessageResource

data class SessionState(
    val info: SessionStateInfo? = null,
    val status: MessageResource? = null,
    val color: Int? = null,
)
