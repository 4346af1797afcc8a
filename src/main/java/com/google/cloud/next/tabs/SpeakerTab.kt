package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.speakerlist.SpeakerListFragment
import com.google.cloud.next.speakers.SpeakerFilter

/**
 * This Tab is used to show speakers tabs based on the different categories provided through
 * [speakerType]
 */
data class SpeakerTab(private val speakerType :SpeakerFilter, @StringRes private val tabNameStringId: Int) :
    AppTab() {
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    /**
     * speakerType selects the category and is passed straight to the list fragment; the title
     * comes separately from tabNameStringId.
     */
    override fun createFragment(): Fragment = SpeakerListFragment.newInstance(speakerType)
}
