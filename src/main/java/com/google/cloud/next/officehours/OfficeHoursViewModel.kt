/*
 * Screen contract in which loadSession starts fetching a session by id and infoObservable emits
 * its display data.
 */
package com.google.cloud.next.officehours

import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.schedule.SessionDetailInfoData
import io.reactivex.Flowable

interface OfficeHoursViewModel : AppBarAwareViewModel {
    val infoObservable: Flowable<SessionDetailInfoData>
    fun loadSession(id: String)
}
