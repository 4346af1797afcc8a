package com.google.cloud.next.result

import android.content.Context
import android.util.DisplayMetrics
import com.google.cloud.next.util.isLandscape
import com.google.cloud.next.util.isTablet
import com.google.firebase.firestore.PropertyName
import java.util.Comparator

/**
 * Every property defaults to null so a no-argument constructor exists for Firestore; the field
 * names match the Density ids.
 */
data class ImageSize(@field:PropertyName("sm") val sm: String? = null,
                     @field:PropertyName("st") val st: String? = null,
                     @field:PropertyName("md") val md: String? = null,
                     @field:PropertyName("lg") val lg: String? = null,
                     @field:PropertyName("xl") val xl: String? = null,
                     @field:PropertyName("mobile_phone") val mobile_phone: MobileImage? = null,
                     @field:PropertyName("mobile_tablet") val mobile_tablet: MobileImage? = null) {

    /**
     * Enum representing each density present in app assets.
     */
    enum class Density(val id: String) {
        XXXHDPI("xl"), // drawable-xxxhdpi //density 4
        XXHDPI("lg"), // drawable-xxhdpi //density 3
        XHDPI("md"), // drawable-xhdpi   // density 2
        HDPI("st"), // drawable -hdpi    // density 1.5
        MDPI("sm");  // drawable-mdpi    // density 1

        /**
         * Returns the order of this [Density] in a lookup starting at the ordinal [requestedDensity].
         * Ordinals start at `0` with [XXXHDPI] and go down to [MDPI]. The density at [requestedDensity]
         * gets order `0`, the lower densities follow, and the higher densities come last, highest first.
         */
        fun getOrder(requestedDensity: Int): Int {
            // For MDPI (ordinal 4) the orders are MDPI 0, XXXHDPI 4, XXHDPI 5, XHDPI 6, HDPI 7, so
            // the lowest density is tried first, then the highest.
            return if (ordinal >= requestedDensity) {
                ordinal - requestedDensity
            } else {
                ordinal + requestedDensity
            }
        }

        companion object {
            fun forDensityDpi(densityDpi: Int): Density {
                return when {
                    // Buckets round down: 420 dpi is below DENSITY_XXHIGH (480), so it maps to
                    // XHDPI; anything under DENSITY_HIGH, ldpi included, gets MDPI.
                    densityDpi >= DisplayMetrics.DENSITY_XXXHIGH -> XXXHDPI
                    densityDpi >= DisplayMetrics.DENSITY_XXHIGH -> XXHDPI
                    densityDpi >= DisplayMetrics.DENSITY_XHIGH -> XHDPI
                    densityDpi >= DisplayMetrics.DENSITY_HIGH -> HDPI
                    else -> MDPI
                }
            }
        }
    }

    /**
     * Helper class to compare [Density] objects based on their [Density.getOrder].
     */
    private class ImageSizeOrderComparator<T>(private val startOrdinal: Int) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int = (o1 as Density).getOrder(startOrdinal) compareTo
                (o2 as Density).getOrder(startOrdinal)
    }

    /**
     * Returns the image stored for the [Density] with the given [id].
     *
     */
    private fun getImageForId(id: String?): String? {
        // MDPI's id and any unknown or null id all fall through to sm.
        return when {
            id == Density.XXXHDPI.id -> xl
            id == Density.XXHDPI.id -> lg
            id == Density.XHDPI.id -> md
            id == Density.HDPI.id -> st
            // in case not set, just use the default;
            else -> sm
        }
    }

    /**
     * Sorts the [Density] values by their [Density.getOrder] relative to [requestedDensity] and returns
     * the first image of this [ImageSize] that is available in that order.
     *
     * For example, when running on a 1.5 dpi screen, the order is:
     *
     * 1. [Density.HDPI]
     * 2. [Density.MDPI]
     * 3. [Density.XXXHDPI]
     * 4. [Density.XXHDPI]
     * 5. [Density.XHDPI]
     */
    private fun getSizedImage(requestedDensity: Density): String? {
        val startOrdinal = requestedDensity.ordinal // for sorting
        // sort based on best match
        val densities = Density.values().sortedWith<Density>(
                ImageSizeOrderComparator(startOrdinal))

        // based on order of densities, fetch image
        // when there is a [Density.id] != null, returns image
        return densities.map { it.id }
                .mapNotNull { getImageForId(it) }
                .firstOrNull()
    }

    fun getImageForScreenSize(context: Context): String? {
        val isWideScreen = context.isTablet() || context.isLandscape()
        val requestedDensity = Density.forDensityDpi(context.resources.displayMetrics.densityDpi)
        // Wide screens try tablet images, then phone images, then the top-level sizes; narrow
        // screens never use tablet images.
        val imageToLoad = if (isWideScreen) {
            mobile_tablet?.getSizedImage(requestedDensity)
                    ?: mobile_phone?.getSizedImage(requestedDensity)
                    ?: getSizedImage(requestedDensity)
        } else {
            mobile_phone?.getSizedImage(requestedDensity) ?: getSizedImage(requestedDensity)
        }
        return imageToLoad
    }

    companion object {
        /**
         * These are the same strings as the Firestore field names and the Density ids.
         */
        val SIZE_SM = "sm"
        val SIZE_ST = "st"
        val SIZE_MD = "md"
        val SIZE_LG = "lg"
        val SIZE_XL = "xl"
    }
}
