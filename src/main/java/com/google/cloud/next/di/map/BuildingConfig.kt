package com.google.cloud.next.di.map

import com.google.firebase.firestore.PropertyName

/**
 * Configuration for a building on the Campus map.
 */
data class BuildingConfig(
    // The floor to show in the campus overview
    @PropertyName("campus_overview_floor")
    val campus_overview_floor: String? = null,

    // Coordinate of the building
    @PropertyName("coord")
    val coord: Coordinate = Coordinate(),

    // The name to display on the map
    @PropertyName("display_value")
    val display_value: String = "",

    // Whether the building is featured
    @PropertyName("featured")
    val featured: Boolean = false,

    // Optional alpha for the fill color
    @PropertyName("fill_alpha")
    val fill_alpha: Float? = null,

    // Fill color of the building, as a hex string
    @PropertyName("fill_color")
    val fill_color: String = "#FFFFFF",

    // Hides the outline in the campus view
    @PropertyName("hide_outline_on_campus_view")
    val hide_outline_on_campus_view: Boolean = false,

    // Identifier for the same building in QuadaRix
    @PropertyName("quadarix_id")
    val quadarix_id: String = "",

    // Whether to show the building's fill
    @PropertyName("show_fill")
    val show_fill: Boolean = false,

    // Whether to show a marker for the building
    @PropertyName("show_marker")
    val show_marker: Boolean = false,

    // Whether to show the building outline
    @PropertyName("show_outline")
    val show_outline: Boolean = false,
)
