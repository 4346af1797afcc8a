package com.google.cloud.next.data.versions

import com.google.cloud.next.result.Result
import com.google.cloud.next.version.VersionConfigData
import io.reactivex.Flowable

interface VersionChecker {
    val recommendUpgradeInterval: Long

    fun lastRecommendUpgradeTimeStamp(): Long

    fun updateLastRecommendUpgradeTimeStamp()

    /**
     * Emit [VersionCheckResult] based on semantic comparison of app's current running version
     * [BuildConfig.VERSION_NAME] and the 'minimum' and 'current' versions of the fetched version config.
     *
     * If app version is less than 'minimum', emit [ForceUpgrade] result.
     * Else if app version is less than 'current', emit [RecommendUpgrade] result.
     * Else emits [UpToDate] result.
     */
    fun versionCheck(): Flowable<Result<VersionCheckResult>>

    /**
     * The comparison behind versionCheck(); a null config throws instead of returning a result.
     */
    fun doVersionCheck(versionConfig: VersionConfigData?): VersionCheckResult
}
