/*
 * Declares how venue data is loaded, mostly as RxJava streams. Single is used for one-shot
 * location lookups and for a building's map PDF wrapped in a Result. Flowable is used for
 * categories, buildings and location images. One building and the default camera position come
 * back as plain values, and a data update returns nothing.
 */
package com.google.cloud.next.di.map

import com.google.common.base.Optional
import com.google.android.gms.maps.model.CameraPosition
import com.google.cloud.next.result.Result
import com.quadarix.mapssdk.MapLocation
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File

interface VenueDataSource {
    fun fetchLocations(
        category: String,
        recursive: Boolean = false,
    ): Single<List<MapLocation>>

    fun fetchLocations(locationIds: Collection<String>): Single<List<MapLocation>>

    fun fetchLocation(id: String): Single<Optional<MapLocation>>

    fun fetchCategories(): Flowable<List<String>>

    fun fetchBuildings(): Flowable<List<NextBuilding>>

    fun getMapPdfFile(buildingId: String): Single<Result<File>>

    fun getBuilding(buildingId: String): NextBuilding?

    fun getDefaultMapPosition(): CameraPosition?

    fun updateLocationData()

    fun fetchLocationImage(locationId: String): Flowable<Optional<String>>
}
