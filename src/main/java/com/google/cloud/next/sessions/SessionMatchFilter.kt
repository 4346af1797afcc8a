/*
 * Keeps only the user's sessions whose sessionId equals the one being removed by the owning
 * SessionRemovalSubscribe; the result may be empty or hold several entries.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.functions.Function

internal class SessionMatchFilter(private val parent: SessionRemovalSubscribe<*>) : Function<List<UserSessionData>, List<UserSessionData>> {

    override fun apply(t: List<UserSessionData>) = t.filter { it.session.sessionId == parent.sessionId }
}
