/*
 * Orders exhibitors alphabetically by name, ignoring case, by comparing the lowercased names.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.di.exhibitor.Exhibitor

class NameComparator : Comparator<Exhibitor> {
    override fun compare(o1: Exhibitor, o2: Exhibitor): Int {
        return compareValues(o1.name.toLowerCase(), o2.name.toLowerCase())
    }
}
