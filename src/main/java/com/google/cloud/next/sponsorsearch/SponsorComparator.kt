/*
 * Orders scored sponsor results by deferring to ScoredEntity's own natural ordering through
 * compareValues, so the ranking rule lives in that class.
 */
package com.google.cloud.next.sponsorsearch

import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.sponsor.model.SponsorInfo

object SponsorComparator : Comparator<ScoredEntity<SponsorInfo>> {
    override fun compare(o1: ScoredEntity<SponsorInfo>, o2: ScoredEntity<SponsorInfo>): Int {
        return compareValues(o1, o2)
    }
}
