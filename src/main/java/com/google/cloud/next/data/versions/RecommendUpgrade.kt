package com.google.cloud.next.data.versions

/**
 * Describes app currently behind most recent version. User recommended to update.
 **/
data class RecommendUpgrade(val appStore: String) : VersionCheckResult()
