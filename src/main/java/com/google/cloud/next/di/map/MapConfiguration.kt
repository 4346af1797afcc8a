/*
 * Holds a map setup read from Firestore, with each property bound to its snake_case field and
 * given a default so an empty object can be built. The type string is turned into an enum, and
 * that enum decides whether deep links are allowed.
 */
package com.google.cloud.next.di.map

import com.google.firebase.firestore.PropertyName
import java.util.Locale

data class MapConfiguration(
    @PropertyName("id") var id: String = "",

    @PropertyName("type") val type: String = "",
    @PropertyName("static_config") val static_config: StaticMapProperties? = null,

    @PropertyName("buildings") val buildings: List<BuildingConfig> = emptyList(),

    @PropertyName("map") val map: MapData? = null,
    @PropertyName("recommended_searches") val recommended_searches: List<RecommendedSearch> = emptyList(),
    @PropertyName("areas") val areas: List<MapArea> = emptyList(),
) {

    val mapType
        get() =
            when (type.lowercase(Locale.getDefault())) {
                STATIC_TYPE -> MapType.STATIC
                INTERACTIVE_TYPE -> MapType.INTERACTIVE
                else -> MapType.INTERACTIVE
            }

    val allowMapDeepLinks get() = mapType == MapType.INTERACTIVE

    companion object {
        const val STATIC_TYPE = "static"
        const val INTERACTIVE_TYPE = "interactive"
    }

    enum class MapType {
        STATIC,
        INTERACTIVE
    }
}
