package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.z2

class NameComparator : Comparator<z2> {
    /**
     * Case-sensitive String ordering, so uppercase names sort before lowercase ones.
     */
    override fun compare(o1: z2, o2: z2) = compareValues(o1.name, o2.name)

}
