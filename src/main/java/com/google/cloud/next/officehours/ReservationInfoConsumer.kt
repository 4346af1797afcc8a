/*
 * Wraps a Kotlin function as an RxJava Consumer, so a method reference such as setReservationInfo
 * can be passed to subscribe.
 */
package com.google.cloud.next.officehours

import com.google.cloud.next.schedule.SessionDetailInfoData
import io.reactivex.functions.Consumer

internal class ReservationInfoConsumer(
        private val action: (SessionDetailInfoData) -> Unit
) : Consumer<SessionDetailInfoData> {
    override fun accept(value: SessionDetailInfoData) {
        action(value)
    }
}
