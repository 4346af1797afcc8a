/*
 * Holds the compact speaker data used for chips and builds the image transformations for its
 * picture. It always applies a circular crop, and adds grayscale unless color display is enabled.
 */
package com.google.cloud.next.speaker

import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.ui.screens.transforms.GrayscaleTransformation
import com.squareup.picasso.Transformation

data class SpeakerChipData(
    val id: String,
    val name: String = "",
    val imageUrl: String? = null,
    val displayColorImage: Boolean = false,
    val sortOrder: Int = -1
) {
    val transformations: List<Transformation>
        get() {
            // A new list is built on every access, and its capacity of two fits both possible
            // transformations.
            val transformations: MutableList<Transformation> = ArrayList(2)
            transformations.add(CropCircleTransformation())
            if (!displayColorImage) {
                transformations.add(GrayscaleTransformation())
            }
            return transformations
        }
}
