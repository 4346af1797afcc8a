/*
 * Typed Fragment accessors for the office-hours detail screen's texts, theme chips, progress
 * indicator and schedule button. Every read is a new requireView() lookup, so it throws
 * IllegalStateException outside the fragment's view lifetime.
 */
package kotlinx.android.synthetic.main.fragment_office_hours_detail

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.cloud.next.R
import com.google.cloud.next.ui.common.view.CategoryChipGroup

/**
 * Views of layout fragment_office_hours_detail that OfficeHoursDetailFragment uses, each looked up
 * by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.btn_view_in_sched get() = requireView().findViewById<View>(R.id.btn_view_in_sched)
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
/**
 * Typed as CategoryChipGroup, the same type the session-detail layout uses for its themes and
 * categories.
 */
val Fragment.themes get() = requireView().findViewById<CategoryChipGroup>(R.id.themes)
val Fragment.tv_event_detail_location get() = requireView().findViewById<TextView>(R.id.tv_event_detail_location)
val Fragment.tv_event_detail_time get() = requireView().findViewById<TextView>(R.id.tv_event_detail_time)
val Fragment.tv_event_detail_title get() = requireView().findViewById<TextView>(R.id.tv_event_detail_title)
