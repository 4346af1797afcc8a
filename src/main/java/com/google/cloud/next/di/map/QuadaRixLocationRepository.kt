/*
 * Loads venue data from the map SDK on request, keeps it in Rx subjects and answers queries from
 * their latest values. A call to updateLocationData pushes a signal that the init subscription
 * handles on IO schedulers. That handler reads locations, buildings and categories from
 * SdkController, adds building configs from EventRepository, and publishes the derived maps. Query
 * methods read these subjects, and most of them wait for the first non-empty emission. Map PDFs
 * are downloaded separately into the app cache and reused by file name.
 */
package com.google.cloud.next.di.map

import android.content.Context
import com.google.android.gms.maps.model.CameraPosition
import com.google.common.base.Optional
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.ServerError
import com.google.cloud.next.result.Success
import com.google.cloud.next.util.absentOptional
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getAliases
import com.google.cloud.next.util.toFlowableLatest
import com.google.cloud.next.util.toOptional
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.quadarix.mapssdk.BuildingCollection
import com.quadarix.mapssdk.CategoryList
import com.quadarix.mapssdk.MapLocation
import com.quadarix.mapssdk.SdkController
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject

/**
 * Handle getting and storing locations from QuadaRix.
 */
@Suppress("TooManyFunctions")
class QuadaRixLocationRepository @Inject constructor(
        private val applicationContext: Context,
        private val firestoreDatasource: SessionApi
) : VenueDataSource {

    /**
     * Holds the update subscription created in init.
     */
    private val disposables = CompositeDisposable()

    /**
     * Created without a default value, so locations and the text search emit nothing until the
     * first update finishes.
     */
    private val _locations: BehaviorSubject<List<MapLocation>> = BehaviorSubject.create()
    private val locations: Flowable<List<MapLocation>> = _locations.toFlowableLatest()

    /**
     * Starts as an empty map, which fetchLocation treats as not yet loaded. Locations without a
     * roomId all share the "" key, and associate keeps the last of them.
     */
    private val locationsByRoomId: BehaviorSubject<Map<String, MapLocation>> = BehaviorSubject
        .createDefault(mapOf())

    private val locationsByRoomIdFlowable = locationsByRoomId
        .toFlowableLatest()

    /**
     * Keyed by lowercased category, with each list in the order of the SDK's location list.
     */
    private val locationsByCategory: BehaviorSubject<Map<String, List<MapLocation>>> =
            BehaviorSubject.createDefault(mapOf())

    /**
     * Each entry pairs a lowercased SDK category value with its lowercased SDK key.
     */
    private val categories: BehaviorSubject<Map<String, String>> = BehaviorSubject.create()

    /**
     * Holds the values of categories that have at least one location in locationsByCategory.
     */
    private val categoryNames: BehaviorSubject<List<String>> = BehaviorSubject.create()

    private val buildings: BehaviorSubject<List<NextBuilding>> = BehaviorSubject.create()

    private val _updateLocations = PublishSubject.create<Unit>()
    private val updateLocations = _updateLocations.toFlowableLatest()

    /**
     * Reads the whole response body into memory before writing it to the file. On a write error
     * the stream is closed, the partial file is deleted and the exception is rethrown. A non-200
     * response returns a Failure and never opens the file.
     */
    private fun downloadPdfToFile(url: URL, file: File): Result<File> {
        return (FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection).run {
            connect()
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val bis = BufferedInputStream(inputStream)
                val fos = FileOutputStream(file)
                try {
                    fos.write(bis.readBytes())
                } catch (e: Exception) {
                    fos.close()
                    file.delete()
                    throw e
                }
                bis.close()
                fos.close()
                Success(file)
            } else {
                Failure(ServerError(Error("Error downloading file.")))
            }
        }
    }

    /**
     * The cache file is named after the last path segment, so "/maps/venue.pdf" becomes venue.pdf.
     * An existing file with that name is returned without checking the server.
     */
    override fun getMapPdfFile(urlString: String): Single<Result<File>> = Single.create { emitter ->
        try {
            // If the emitter is already disposed or the URL is blank, nothing is emitted and the
            // Single never completes.
            if (!emitter.isDisposed && urlString.isNotBlank()) {
                val url = URL(urlString)
                val pdfName = url.path.split('/').last()
                Timber.d("Output map file: $pdfName")

                val outputFile = File(applicationContext.cacheDir, pdfName)

                if (!outputFile.exists()) {
                    emitter.onSuccess(downloadPdfToFile(url, outputFile))
                } else {
                    // If the file already exists, don't download it
                    emitter.onSuccess(Success(outputFile))
                }
            }
        } catch (e: Exception) {
            // Malformed URLs, connection errors and rethrown write errors arrive here as onError.
            // A non-200 status instead arrives as a successful Failure value.
            emitter.onError(e)
        }
    }

    init {
        disposables.add(
                updateLocations
                        .applyIOSchedulers()
                        .subscribe {
                            Timber.d("Updating QuadaRix locations data.")

                            Timber.d("QuadaRix.getLocations() called.")
                            // Null SDK results become empty collections, so an update always
                            // publishes something.
                            val locations = SdkController.getLocations() ?: listOf()
                            val mpBuildings = getBuildingCollection()?.collection ?: listOf()
                            // Keys and values are swapped and lowercased. For example, an SDK
                            // entry "Food" to "Dining" becomes "dining" to "food".
                            val categoryMap = getCategoryCollection()?.categories
                                // Lowercase to make lookups independent of capitalization
                                ?.map { it.value.toLowerCase() to it.key.toLowerCase() }
                                ?.toMap() ?: mapOf()

                            val configs: List<BuildingConfig> =
                                EventRepository.mapConfig.orNull()?.buildings ?: listOf()

                            // Add extra metadata from the configs
                            val buildingList = mpBuildings.map { mpBuilding ->
                                val fileConfig = configs.find { it.quadarix_id == mpBuilding.administrativeId }
                                    ?: BuildingConfig()
                                // If two floors share a zIndex, the later floor's geometry wins.
                                val floorData = mpBuilding.floors.associate { it.zIndex to it.geometry }
                                NextBuilding(mpBuilding, fileConfig, floorData)
                            }

                            // Subjects are published one after another, so a subscriber may
                            // briefly see new rooms alongside old category data.
                            buildings.onNext(buildingList)
                            categories.onNext(categoryMap)
                            _locations.onNext(locations)
                            locationsByRoomId.onNext(locations.associate { (it.roomId ?: "") to it })

                            // Group all locations by their lowercased categories
                            val sortedLocationsMutable: MutableMap<String, MutableList<MapLocation>> =
                                mutableMapOf()
                            // Each category is lowercased before grouping. A location tagged both
                            // "Food" and "food" is listed twice under "food".
                            locations.forEach { location: MapLocation ->
                                location.categories?.forEach {
                                    val key = it.toLowerCase()
                                    val existingLocations =
                                            sortedLocationsMutable[key]?.toMutableList()
                                                    ?: mutableListOf()
                                    existingLocations += location
                                    sortedLocationsMutable[key] = existingLocations
                                }
                            }
                            val sortedLocations =
                                sortedLocationsMutable.mapValues { it.value.toList() }
                            locationsByCategory.onNext(sortedLocations)
                            // Filter out the categories that don't have any locations
                            val categoriesInUse = (locationsByCategory.value ?: mapOf()).keys
                            // Keeps categoryMap values that match a grouped category key, in
                            // categoryMap's iteration order. For example, "dining" to "food"
                            // contributes "food" only if some location has the category "food".
                            categoryNames.onNext(
                                    categoryMap.asSequence()
                                            .filter { categoriesInUse.contains(it.value) }
                                            .map { it.value }
                                            .toList()
                            )
                        }
        )
    }

    /**
     * Only emits a signal; the actual loading runs in the init subscription.
     */
    override fun updateLocationData() {
        _updateLocations.onNext(Unit)
    }

    private fun getBuildingCollection(): BuildingCollection? {
        Timber.d("QuadaRix.getBuildings() called.")

        return SdkController.getBuildings()
    }

    private fun getCategoryCollection(): CategoryList? {
        Timber.d("QuadaRix.getCategories() called.")
        return SdkController.getCategories()
    }

    /**
     * Emits the latest building list and every later update.
     */
    override fun fetchBuildings(): Flowable<List<NextBuilding>> =
            buildings.toFlowableLatest()

    override fun fetchCategories(): Flowable<List<String>> {
        return categoryNames.toFlowableLatest()
    }

    /**
     * Waits for a populated room map, then scans its entries for the id. Gives one result, which
     * is absent if no room matches.
     */
    override fun fetchLocation(id: String): Single<Optional<MapLocation>> {
        return locationsByRoomIdFlowable
                .filter { it.isNotEmpty() } // Don't search until the map has been populated
                .map { map -> map.entries.firstOrNull { it.key == id }?.value.let { Optional.fromNullable(it) } }
                .firstOrError()
    }

    /**
     * Exact mode compares names case-sensitively. Otherwise it does a case-insensitive substring
     * match on name, roomId, categories or aliases. Results are sorted by name, using only the
     * first emitted location list.
     */
    override fun fetchLocations(searchText: String, exactMatchOnly: Boolean): Single<List<MapLocation>> {
        return locations
                .map { value ->
                    value.asSequence()
                            .filter {
                                if (exactMatchOnly) {
                                    it.name == searchText
                                } else {
                                    it.name.contains(searchText, true) ||
                                            it.roomId?.contains(searchText, true) == true ||
                                            it.categories?.any { it.contains(searchText, true) } == true ||
                                            it.getAliases().any { it.contains(searchText, true) }
                                }
                            }
                            .sortedBy { it.name }
                            .toList()
                }
                .firstOrError()
    }

    /**
     * Lowercases the requested types and concatenates their lists before sorting by name. A
     * location in two requested categories, or a repeated type, produces duplicate entries. If no
     * location has any category, this never emits.
     */
    override fun fetchLocations(types: Collection<String>): Single<List<MapLocation>> {
        return locationsByCategory.toFlowableLatest()
                .filter { it.isNotEmpty() }
                .map { map ->
                    val loweredCategories = types.map { it.toLowerCase() }
                    loweredCategories
                            .fold(listOf<MapLocation>()) { acc: List<MapLocation>, category: String ->
                                val existingLocations = map[category]
                                if (existingLocations != null) {
                                    acc + existingLocations
                                } else {
                                    acc
                                }
                            }
                            .sortedBy { it.name }
                }
                .firstOrError()
    }

    /**
     * Emits on every emission from fetchLocationImages. A non-Success result or a missing id gives
     * an absent Optional.
     */
    override fun fetchLocationImage(locationId: String): Flowable<Optional<String>> {
        return firestoreDatasource.fetchLocationImages()
                .map { imageResult ->
                    (imageResult as? Success)?.value?.location_images?.get(locationId)?.let {
                        it.toOptional()
                    }
                            ?: absentOptional()
                }
    }

    /**
     * Reads the current value synchronously, so it returns null before the first update or when no
     * building's administrativeId matches.
     */
    override fun getBuilding(buildingId: String): NextBuilding? {
        return buildings.value.orEmpty()
                .find { it.mpBuilding.administrativeId == buildingId }
    }

    /**
     * Returns null when the map config is absent, or when its map or camera position is missing.
     */
    override fun getDefaultMapPosition(): CameraPosition? {
        val mapConfig = EventRepository.mapConfig
        return if (mapConfig.isPresent) {
            mapConfig.get().map?.default_camera_position?.toCameraPosition()
        } else {
            null
        }
    }
}
