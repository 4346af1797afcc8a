/*
 * Serves sponsor lists from a SessionApi and builds a grouping by tier once, at construction. The
 * init block subscribes to the source stream, skips repeated equal results, and groups each
 * success by tier. It pushes that map into a BehaviorSubject, so later subscribers get the latest
 * grouping at once. Tier lists and per-tier lookups read that map.
 */
package com.google.cloud.next.di.exhibitor

import javax.inject.Inject
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.result.Result
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class SponsorRepository @Inject constructor(
    private val firestoreDatasource: SessionApi
) : SponsorApi {

    private val disposables = CompositeDisposable()

    private val exhibitors = firestoreDatasource.fetchSponsors()
    private val _exhibitorTierMapSubject: BehaviorSubject<Result<Map<ExhibitorTier, List<Exhibitor>>>> =
        BehaviorSubject.create()

    private val exhibitorTierMap = _exhibitorTierMapSubject.toFlowableLatest()

    init {
        exhibitors
            .distinctUntilChanged()
            .applyIOSchedulers()
            .subscribe { result ->
                _exhibitorTierMapSubject.onNext(
                    result.mapSuccess {
                        val exhibitors = it ?: emptyList()
                        // Group the exhibitors by their tier
                        exhibitors.fold(emptyMap<ExhibitorTier, List<Exhibitor>>()) { acc, exhibitor ->
                            val list = acc[exhibitor.tier] ?: emptyList()
                            // Each step builds a new map. Exhibitors A(T1), B(T2), C(T1) give {T1:
                            // [A, C], T2: [B]}, keeping source order within a tier. Keys use
                            // data-class equality, so tiers with equal label, level and display
                            // type merge.
                            acc + (Pair(exhibitor.tier, list + exhibitor))
                        }
                    }
                )
            }
            .addTo(disposables)
    }

    /**
     * Each emitted list yields its first exhibitor with a matching id, or a success holding null
     * when none matches.
     */
    override fun fetchSponsorById(sponsorId: String): Flowable<Result<Exhibitor>> =
        fetchSponsors().map { result ->
            result.mapSuccess { exhibitors -> exhibitors?.firstOrNull { it.id == sponsorId } }
        }

    override fun fetchSponsorTiers(): Flowable<Result<List<ExhibitorTier>>> =
        exhibitorTierMap.map { result ->
            result.mapSuccess {
                val map = it ?: emptyMap()
                // Negative levels are dropped and the rest sorted ascending, so levels 2, -1, 0
                // give [0, 2].
                map.keys.filter { tier -> tier.level >= 0 }.sortedBy { tier -> tier.level }.toList()
            }
        }

    override fun fetchSponsors(tier: ExhibitorTier?): Flowable<Result<List<Exhibitor>>> =
        if (tier == null) {
            exhibitors
        } else {
            exhibitorTierMap.map { result ->
                result.mapSuccess {
                    val map = it ?: emptyMap()
                    // The lookup needs a tier equal in all three fields; an unknown tier yields an
                    // empty list rather than an error.
                    val tierExhibitors = map[tier]
                    tierExhibitors ?: emptyList()
                }
            }
        }
}
