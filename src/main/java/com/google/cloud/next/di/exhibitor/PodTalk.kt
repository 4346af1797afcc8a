/*
 * Holds one talk's date, optional start and end times, location name and id, and title, each
 * mapped to a snake_case Firestore field.
 */
package com.google.cloud.next.di.exhibitor

import time.api.model.DateTime

import com.google.firebase.firestore.PropertyName

data class PodTalk(
    @field:PropertyName("date") var date: String = "",
    @field:PropertyName("start_datetime") val start_datetime: DateTime? = null,
    @field:PropertyName("end_datetime") val end_datetime: DateTime? = null,
    @field:PropertyName("location") val location: String = "",
    @field:PropertyName("location_id") val location_id: String = "",
    @field:PropertyName("title") val title: String = ""
)
