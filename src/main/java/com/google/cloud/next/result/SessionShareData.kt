/*
 * Builds the share text and email subject for a session within its event. The body joins a
 * localized template, the date range of the event's default-shown days and the session URL built
 * from the event slug. The subject depends on the requested length.
 */
package com.google.cloud.next.result

import android.content.Context
import com.google.cloud.next.R
import com.google.cloud.next.event.EventData
import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.util.formatDateRange

data class SessionShareData(override val event: EventData,
                                     val session: SessionDetailData) : ShareData(event) {

    override fun getBody(context: Context, shareLength: ShareLength): String {
        val eventDays = this.eventDays
        // The range runs from the start of the first shown day to the start of the last; an empty
        // day list makes this indexing throw.
        val dateString = formatDateRange(context,
                eventDays[0].start,
                eventDays[eventDays.lastIndex].start)

        return when (shareLength) {
            // The short and long templates take the same four values, but in a different order.
            ShareLength.SHORT -> context.getString(R.string.sessions_detail_share_short,
                    session.name,
                    dateString,
                    event.location,
                    event.siteUrl) +
                    "\n\n${session.buildSessionUrl(event.slug)}"

            ShareLength.DEFAULT -> context.getString(R.string.sessions_detail_share_long,
                    event.location,
                    dateString,
                    session.name,
                    event.siteUrl) +
                    "\n\n${session.buildSessionUrl(event.slug)}"
        }
    }


    override fun getSubject(context: Context, shareLength: ShareLength): String =
            when (shareLength) {
                // Short shares get an empty subject.
                ShareLength.SHORT -> ""
                ShareLength.DEFAULT -> context.getString(R.string.sessions_detail_share_emailSubject)
            }
}
