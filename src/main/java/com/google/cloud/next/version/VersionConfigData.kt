package com.google.cloud.next.version

/**
 * Version configuration: the store URL and the current and minimum app versions.
 */
data class VersionConfigData(
        val appStoreUrl: String = "",
        val currentVersion: VersionNumber = VersionNumber(),
        val minimumVersion: VersionNumber = VersionNumber())
