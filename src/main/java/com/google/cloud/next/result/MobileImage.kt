package com.google.cloud.next.result

import com.google.cloud.next.result.ImageSize.Density
import com.google.firebase.firestore.PropertyName
import java.util.Comparator

/**
 * Images used only for tablet or phone.
 */
data class MobileImage(@field:PropertyName("1x") @JvmField val mdpi: String? = null,
                       @field:PropertyName("1.5x") @JvmField val hdpi: String? = null,
                       @field:PropertyName("2x") @JvmField val xhdpi: String? = null,
                       @field:PropertyName("3x") @JvmField val xxhdpi: String? = null,
                       @field:PropertyName("4x") @JvmField val xxxhdpi: String? = null) {
    /**
     * Helper class to compare [Density] objects based on their [Density.getOrder].
     */
    private class MobileImageOrderComparator<T>(private val startOrdinal: Int) : Comparator<T> {
        /**
         * The casts assume only Density values are compared; sorting any other type throws
         * ClassCastException.
         */
        override fun compare(o1: T, o2: T): Int = (o1 as Density).getOrder(startOrdinal) compareTo
                (o2 as Density).getOrder(startOrdinal)
    }

    /**
     * Returns the image stored for the [Density] with the given [id].
     *
     */
    private fun getImageForId(id: String?) = when {
        // The Firestore keys 1x to 4x are reached through the Density ids; MDPI's id and any
        // unknown id use the 1x image.
        id == Density.XXXHDPI.id -> xxxhdpi
        id == Density.XXHDPI.id -> xxhdpi
        id == Density.XHDPI.id -> xhdpi
        id == Density.HDPI.id -> hdpi
        // in case not set, just use the default;
        else -> mdpi
    }

    /**
     * Sorts the [Density] values by their [Density.getOrder] relative to [requestedDensity] and returns
     * the first image of this [MobileImage] that is available in that order.
     *
     * For example, when running on a 1.5 dpi screen, the order is:
     *
     * 1. [Density.HDPI]
     * 2. [Density.MDPI]
     * 3. [Density.XXXHDPI]
     * 4. [Density.XXHDPI]
     * 5. [Density.XHDPI]
     */
    internal fun getSizedImage(requestedDensity: Density): String? {
        // The sort is stable, so densities with equal order keep Density.values() order, XXXHDPI
        // first. The result is null when no field is set; an empty string counts as set.
        val startOrdinal = requestedDensity.ordinal // for sorting
        // sort based on best match
        val densities = Density.values().sortedWith<Density>(
                MobileImage.MobileImageOrderComparator<Density>(startOrdinal))

        // based on order of densities, fetch image
        // when there is a [Density.id] != null, returns image
        // the first non-null image is returned
        return densities.map { it.id }.mapNotNull { getImageForId(it) }.firstOrNull()
    }

}
