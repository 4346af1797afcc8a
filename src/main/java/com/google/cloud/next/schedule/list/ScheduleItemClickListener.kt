/*
 * Click listener that reports the bound session's id to the optional OnItemClickListener; a click
 * does nothing when that listener is null.
 */
package com.google.cloud.next.schedule.list

import android.view.View
import com.google.cloud.next.schedule.UserSessionData

internal class ScheduleItemClickListener(
    private val data: UserSessionData,
    integer: Int?,
    private val listener: ScheduleItemViewHolder.OnItemClickListener?
) : View.OnClickListener {

    override fun onClick(view: View) {
        listener?.onItemClick(data.session.sessionId)
    }
}
