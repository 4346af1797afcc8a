/*
 * State carrying a message resource; isEndState always returns false for it.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.appbar.MessageResource

data class SessionStateInfoMessage(val messageResource: MessageResource) : SessionStateInfo()
