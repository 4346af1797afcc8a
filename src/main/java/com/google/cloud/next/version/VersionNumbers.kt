/*
 * Returns the receiver, or a 0.0.0 VersionNumber when it is null.
 */
package com.google.cloud.next.version

fun VersionNumber?.orDefault(): VersionNumber {
    return this ?: VersionNumber()
}
