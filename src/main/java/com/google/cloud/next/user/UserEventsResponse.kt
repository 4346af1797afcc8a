/*
 * Maps a Firestore events field to a list of UserEvent, defaulting to empty.
 */
package com.google.cloud.next.user

import com.google.firebase.firestore.PropertyName

data class UserEventsResponse(
    @PropertyName("events") val events: List<UserEvent> = listOf()
)
