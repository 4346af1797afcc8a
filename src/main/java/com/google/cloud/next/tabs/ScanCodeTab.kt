package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.ui.connect.scancode.BarcodeScanFragment

/** Tab used to show scanner for getting other user's code so users can connect with them. */
data class ScanCodeTab(@StringRes private val tabNameStringId: Int) : AppTab() {
    /**
     * The title is resolved from the context on each call, so the tab stores only the resource id.
     */
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    override fun createFragment(): Fragment = BarcodeScanFragment.newInstance()
}
