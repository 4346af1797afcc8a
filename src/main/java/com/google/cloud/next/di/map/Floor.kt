/*
 * Floors sort by index alone, so different names can compare equal.
 */
package com.google.cloud.next.di.map

data class Floor(val index: Int, val name: String) : Comparable<Floor> {
    override fun compareTo(other: Floor) = index.compareTo(other.index)
}
