package com.google.cloud.next.data.versions

/**
 *  App version is below the minimum version.
 *  The user must download a newer version from the store at [appStore].
 **/
data class ForceUpgrade(val appStore: String) : VersionCheckResult()
