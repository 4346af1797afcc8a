/*
 * Firestore-mapped settings for a static map, holding only its areas.
 */
package com.google.cloud.next.di.map

import com.google.firebase.firestore.PropertyName

data class StaticMapProperties(
    @PropertyName("areas") val areas: List<MapArea> = emptyList()
)
