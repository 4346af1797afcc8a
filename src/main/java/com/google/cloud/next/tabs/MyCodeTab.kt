package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.injection.messaging.MyCodeFragment

/** Tab used to show user's own code at next for connecting to other users. */
data class MyCodeTab(@StringRes private val tabNameStringId: Int) : AppTab() {
    /**
     * Only the resource id is kept, so the serialized tab holds no resolved text.
     */
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    override fun createFragment(): Fragment = MyCodeFragment.newInstance()
}
