/*
 * Decides whether the running app must upgrade, should upgrade or is current by comparing
 * BuildConfig.VERSION_NAME against the minimum and current versions of a version document fetched
 * through SessionApi. The document stream is built once at construction, converting each
 * successful fetch into VersionConfigData, and versionCheck runs doVersionCheck on every value it
 * lets through. The recommend-upgrade interval and timestamp members hand straight off to
 * UserPreferences and hold no timing logic here.
 */
package com.google.cloud.next.data.versions

import com.google.cloud.next.BuildConfig
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.version.VersionConfigData
import com.google.cloud.next.version.VersionNumber
import com.google.cloud.next.version.orDefault
import com.google.cloud.next.util.successOnly
import io.reactivex.Flowable
import timber.log.Timber
import javax.inject.Inject

/* Implementation of [VersionChecker]
@param firestoreDatasource Service to call for version data.
@param preferencesManager Utility for recording recommended version upgrades
* */

class VersionCheckerImpl @Inject constructor(
    firestoreDatasource: SessionApi,
    private val preferencesManager: UserPreferences
) : VersionChecker {

    override val recommendUpgradeInterval: Long
        get() = preferencesManager.getRecommendUpgradeInterval()

    override fun lastRecommendUpgradeTimeStamp(): Long {
        return preferencesManager.lastRecommendUpgradeTimeStamp()
    }

    override fun updateLastRecommendUpgradeTimeStamp() {
        preferencesManager.updateLastRecommendUpgradeTimeStamp()
    }

    /**
     * A null document stays null through this mapping and then makes doVersionCheck throw.
     */
    private val versionConfig: Flowable<Result<VersionConfigData?>> =
        firestoreDatasource.fetchVersion().map { result -> result.mapSuccess { it?.mapToVersionConfigData() } }

    /**
     * Minimum is tested before current, so an app below both gets ForceUpgrade: app 1.0 with
     * minimum 1.2 and current 2.0 yields ForceUpgrade, not RecommendUpgrade. Both tests are
     * strict, so an app equal to current is UpToDate.
     */
    override fun doVersionCheck(versionConfig: VersionConfigData?): VersionCheckResult {
        if (versionConfig == null) {
            throw RuntimeException("Valid versionConfig must be provided")
        }
        Timber.d("BuildConfig.VERSION_NAME: ${BuildConfig.VERSION_NAME}, versionConfig.minimum: ${versionConfig.minimumVersion}, versionConfig.current: ${versionConfig.currentVersion}")
        // An unparsable build name still yields a VersionNumber through orDefault, so the
        // comparisons below always have a value to work with.
        val currentVersion = VersionNumber.parse(BuildConfig.VERSION_NAME).orDefault()
        return when {
            currentVersion.compareTo(versionConfig.minimumVersion) < 0 -> ForceUpgrade(versionConfig.appStoreUrl)

            currentVersion.compareTo(versionConfig.currentVersion) < 0 -> RecommendUpgrade(versionConfig.appStoreUrl)

            else -> UpToDate
        }
    }

    /**
     * Each value is wrapped in Success. An exception thrown by doVersionCheck inside map ends this
     * Flowable with an Rx error rather than emitting a failure Result.
     */
    override fun versionCheck(): Flowable<Result<VersionCheckResult>> =
        versionConfig.successOnly()
            .map { Success(doVersionCheck(it.value)) }
}
