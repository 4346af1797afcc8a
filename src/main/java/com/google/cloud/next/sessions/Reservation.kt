/*
 * Sealed base for reservation kinds, each identified by a string id.
 */
package com.google.cloud.next.sessions

sealed class Reservation(open val id: String)
