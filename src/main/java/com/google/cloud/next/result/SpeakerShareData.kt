/*
 * Builds the share text and email subject for a speaker, in the same way as the session variant.
 * The speaker name is formatted from the given and family names and combined with the date range
 * of the event's default-shown days. The speaker URL built from the event slug follows it.
 */
package com.google.cloud.next.result

import android.content.Context
import com.google.cloud.next.R
import com.google.cloud.next.event.EventData
import com.google.cloud.next.speaker.SpeakerDetailData
import com.google.cloud.next.util.formatDateRange

data class SpeakerShareData(override val event: EventData,
                                     val speaker: SpeakerDetailData) : ShareData(event) {

    override fun getBody(context: Context, shareLength: ShareLength): String {
        // Read once here, because the getter filters the chronology again on each access.
        val eventDays = this.eventDays
        val dateString = formatDateRange(context,
                eventDays[0].start,
                eventDays[eventDays.lastIndex].start)
        val speakerName = context.getString(R.string.name_format,
                speaker.givenName,
                speaker.familyName)


        return when (shareLength) {
            ShareLength.SHORT -> context.getString(R.string.speakers_detail_share_short,
                    speakerName,
                    dateString,
                    event.location,
                    event.siteUrl) +
                    "\n\n${speaker.buildSpeakerUrl(event.slug)}"

            // Unlike the short template, the long one leaves out the event location.
            ShareLength.DEFAULT -> context.getString(R.string.speakers_detail_share_long,
                    dateString,
                    speakerName,
                    event.siteUrl) +
                    "\n\n${speaker.buildSpeakerUrl(event.slug)}"
        }
    }


    override fun getSubject(context: Context, shareLength: ShareLength): String =
            when (shareLength) {
                ShareLength.SHORT -> ""
                // The subject embeds the speaker name, formatted the same way as in the body.
                ShareLength.DEFAULT -> context.getString(R.string.speakers_detail_share_emailSubject,
                        context.getString(R.string.name_format, speaker.givenName, speaker.familyName))
            }
}
