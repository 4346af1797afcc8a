/*
 * Spinner adapter over OfficeHoursOption values with a leading default row. Position 0 returns
 * null, and any other position maps to the wrapped adapter one index lower, so position 3 reads
 * item 2.
 */
package com.google.cloud.next.adapter

import android.content.Context
import android.widget.SpinnerAdapter
import androidx.annotation.LayoutRes
import com.google.cloud.next.config.params.OfficeHoursOption
import com.google.cloud.next.ui.common.view.HeaderSpinnerAdapter

class OfficeHoursOptionAdapter(
    adapter: SpinnerAdapter,
    @LayoutRes layoutId: Int,
    @LayoutRes headerLayoutId: Int? = null,
    context: Context
) :
    HeaderSpinnerAdapter(adapter, layoutId, headerLayoutId, context) {

    override fun getItem(position: Int): OfficeHoursOption? {
        return if (position == 0) {
            // Default item
            null
        } else {
            adapter.getItem(position - 1) as OfficeHoursOption
        }
    }
}
