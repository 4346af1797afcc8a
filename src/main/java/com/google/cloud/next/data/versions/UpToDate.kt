package com.google.cloud.next.data.versions

/**
 * Describes app currently up to date in relation to the version config.
 **/
object UpToDate : VersionCheckResult()
