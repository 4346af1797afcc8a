/*
 * Spinner adapter over OfficeHoursTrackData with a leading default row. Position 0 returns null,
 * and any other position reads the wrapped dropdown adapter one index lower, so position 1 reads
 * item 0.
 */
package com.google.cloud.next.adapter

import android.content.Context
import android.widget.SpinnerAdapter
import androidx.annotation.LayoutRes
import com.google.cloud.next.ui.common.view.HeaderSpinnerAdapter
import com.google.cloud.next.model.OfficeHoursTrackData

class OfficeHoursTrackDataAdapter(
    context: Context,
    @LayoutRes layoutId: Int,
    @LayoutRes headerLayoutId: Int? = null,
    dropDownAdapter: SpinnerAdapter
) :
    HeaderSpinnerAdapter(dropDownAdapter, layoutId, headerLayoutId, context) {

    override fun getItem(position: Int): OfficeHoursTrackData? {
        return if (position == 0) {
            // Default item
            null
        } else {
            adapter.getItem(position - 1) as OfficeHoursTrackData
        }
    }
}
