/*
 * Tab for one day built from a MyScheduleDayTabData, whose date drives both the visible title and
 * the fragment.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.cloud.next.myschedule.MyScheduleDayFragment
import com.google.cloud.next.schedule.MyScheduleDayTabData
import com.google.cloud.next.util.formatDateLong

data class MyScheduleTab(val data: MyScheduleDayTabData) : AppTab() {
    /**
     * Overrides the default so the visible title is the day's start date in long form, while
     * resolveTitle still gives data.tabName.
     */
    override fun getTitle(context: Context) : String = data.date.start.formatDateLong()

    override fun resolveTitle(context: Context): String {
        return data.tabName
    }

    override fun createFragment(): Fragment {
        return MyScheduleDayFragment.newInstance(data.date)
    }
}
