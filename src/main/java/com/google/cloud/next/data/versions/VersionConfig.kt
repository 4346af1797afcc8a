/*
 * Holds the version document read from Firestore, with its fields bound to the "appStore",
 * "current" and "minimum" keys. Every parameter has a default, which gives the deserializer a
 * no-argument constructor.
 */
package com.google.cloud.next.data.versions

import com.google.cloud.next.version.VersionConfigData
import com.google.cloud.next.version.VersionNumber
import com.google.cloud.next.version.orDefault
import com.google.firebase.firestore.PropertyName

data class VersionConfig(
    @PropertyName("appStore")
    val appStore: String? = null,
    @PropertyName("current")
    val current: String? = null,
    @PropertyName("minimum")
    val minimum: String? = null
) {

    /**
     * A missing field turns into an empty string before parsing, so a partial document still maps.
     */
    fun mapToVersionConfigData(): VersionConfigData =
        VersionConfigData(
            appStoreUrl = appStore.orEmpty(),
            currentVersion = VersionNumber.parse(current.orEmpty()).orDefault(),
            minimumVersion = VersionNumber.parse(minimum.orEmpty()).orDefault()
        )
}
