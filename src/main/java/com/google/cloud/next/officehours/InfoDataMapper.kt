/*
 * Adapts a SessionDetail to its SessionDetailInfoData by calling getInfoData, for use in an RxJava
 * map.
 */
package com.google.cloud.next.officehours

import com.google.cloud.next.sessions.SessionDetail
import com.google.cloud.next.schedule.SessionDetailInfoData
import io.reactivex.functions.Function

internal object InfoDataMapper : Function<SessionDetail, SessionDetailInfoData> {
    override fun apply(it: SessionDetail) = it.getInfoData()
}
