package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.z2

internal object NameMapper : (z2) -> String {
    /**
     * Returns name unchanged, with no trimming or case folding.
     */
    override fun invoke(it: z2) = it.name

}
