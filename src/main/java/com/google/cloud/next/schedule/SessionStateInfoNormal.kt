/*
 * Singleton state for a normal session; isEndState returns true for it.
 */
package com.google.cloud.next.schedule

object SessionStateInfoNormal : SessionStateInfo()
