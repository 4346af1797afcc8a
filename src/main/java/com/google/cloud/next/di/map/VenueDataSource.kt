package com.google.cloud.next.di.map

import c.a.c.a.j_2
import com.google.android.gms.maps.model.CameraPosition
import com.google.cloud.next.result.Result
import com.quadarix.mapssdk.z2
import e.d.d_2
import e.d.m
import java.io.File
import java.util.Collection

interface VenueDataSource {
    /**
     * recursive defaults to false when callers leave it out.
     */
    fun fetchLocations(
        category: String,
        recursive: Boolean = false,
    ): m<List<z2>>

    fun fetchLocations(locationIds: Collection<String>): m<List<z2>>

    fun fetchLocation(id: String): m<j_2<z2>>

    fun fetchCategories(): d_2<List<String>>

    fun fetchBuildings(): d_2<List<NextBuilding>>

    /**
     * Failure comes back inside Result instead of being thrown.
     */
    fun getMapPdfFile(buildingId: String): m<Result<File>>

    /**
     * Returns null when nothing is found, so callers must handle an id with no match.
     */
    fun getBuilding(buildingId: String): NextBuilding?

    fun getDefaultMapPosition(): CameraPosition

    fun updateLocationData()

    fun fetchLocationImage(locationId: String): d_2<j_2<String>>
}
