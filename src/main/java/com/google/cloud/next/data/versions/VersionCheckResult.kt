package com.google.cloud.next.data.versions

/**
 * The possible results of a version check.
 */
sealed class VersionCheckResult
