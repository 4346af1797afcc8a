package com.google.cloud.next.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.cloud.next.agenda.viewmodel.SessionDateFragment
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.util.formatDateLong
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.toTabDateFormat
import java.util.Date

/**
 * Tab for one day of the Next agenda, created by [SessionsViewModel].
 */
data class NextAgendaTab(val date : Date, private val data : ScheduleDateRange.FullDay) : AppTab() {
    /**
     * Both titles come from data.startDate rather than the date property, which is used for analytics.
     */
    override fun getTitle(context: Context) : String = data.startDate.formatDateLong()

    /**
     * This short form can differ from getTitle's long date format.
     */
    override fun resolveTitle(context: Context): String {
        return data.startDate.toZonedDateTime().toTabDateFormat()
    }

    override fun createFragment(): Fragment {
        return SessionDateFragment.newInstance(data)
    }
}
