package com.google.cloud.next.version

import timber.log.Timber

/**
 * Version Number.
 *
 * VersionNumber used to parse version strings and normalise to major, minor, patch digits. Also adds comparable to
 * validate the order of versions.
 */
data class VersionNumber(val major: Int = 0, val minor: Int = 0, val patch: Int = 0) : Comparable<VersionNumber> {

    companion object Parser {
        /**
         * Digits are kept and other characters dropped from each part, so "1.2.3-beta" gives 1.2.3
         * and "2" gives 2.0.0. Parts after the third are ignored. An empty string, "1.x.2", or a
         * part too large for Int gives null.
         */
        fun parse(versionString: String): VersionNumber? {
            // Parts without any digits map to Int.MIN_VALUE and mark the version as invalid
            val versionDigits = versionString.split('.').map {
                it.filter(Char::isDigit).toIntOrNull() ?: Int.MIN_VALUE
            }
            val major = versionDigits.getOrNull(0)
            val minor = versionDigits.getOrNull(1)
            val patch = versionDigits.getOrNull(2)
            return when {
                major == Int.MIN_VALUE || minor == Int.MIN_VALUE || patch == Int.MIN_VALUE -> {
                    Timber.v("Invalid version number [$versionString]")
                    null
                }
                else -> VersionNumber(major ?: 0, minor ?: 0, patch ?: 0)
            }
        }
    }

    /**
     * Compares numerically, most significant part first, so 1.10.0 sorts above 1.9.5.
     */
    override fun compareTo(other: VersionNumber): Int {
        return when {
            major != other.major -> major.compareTo(other.major)
            minor != other.minor -> minor.compareTo(other.minor)
            else -> patch.compareTo(other.patch)
        }
    }
}
