/*
 * Singleton state for a closed session; isEndState returns true for it.
 */
package com.google.cloud.next.schedule

object SessionStateInfoClosed : SessionStateInfo()
