/*
 * Typed Fragment accessors for the session-detail screen: its header, status area, video area,
 * speaker and related-session lists, and chip groups. Each read calls requireView(), so it throws
 * IllegalStateException before the view exists or after it is destroyed. Each read also searches
 * the view tree afresh, so a method that touches one view many times can hold it in a local. The
 * type argument must agree with the layout's class for that id. A mismatch surfaces as a
 * ClassCastException where the value is used as that type.
 */
package kotlinx.android.synthetic.main.fragment_session_detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.cloud.next.R
import com.google.cloud.next.ui.common.view.AttendeeTypeCollectionView
import com.google.cloud.next.ui.common.view.CategoryChipGroup

/**
 * Views of layout fragment_session_detail that SessionDetailFragment uses, each looked up by id in
 * the fragment's view on every access (nothing is cached).
 */
val Fragment.bookmark get() = requireView().findViewById<TextView>(R.id.bookmark)
/**
 * categories and themes are both CategoryChipGroup but have separate ids, so each is filled on its
 * own.
 */
val Fragment.categories get() = requireView().findViewById<CategoryChipGroup>(R.id.categories)
val Fragment.description_view get() = requireView().findViewById<TextView>(R.id.description_view)
val Fragment.go_to_qa get() = requireView().findViewById<View>(R.id.go_to_qa)
/**
 * go_to_survey is a MaterialButton, not a plain View like go_to_qa, so button-specific calls reach
 * it without a cast.
 */
val Fragment.go_to_survey get() = requireView().findViewById<MaterialButton>(R.id.go_to_survey)
val Fragment.header_divider get() = requireView().findViewById<View>(R.id.header_divider)
val Fragment.info_container get() = requireView().findViewById<View>(R.id.info_container)
val Fragment.informational_text get() = requireView().findViewById<TextView>(R.id.informational_text)
val Fragment.keynote_icon get() = requireView().findViewById<View>(R.id.keynote_icon)
val Fragment.live_now get() = requireView().findViewById<View>(R.id.live_now)
val Fragment.location get() = requireView().findViewById<TextView>(R.id.location)
val Fragment.map_preview get() = requireView().findViewById<ImageView>(R.id.map_preview)
val Fragment.nda_required get() = requireView().findViewById<View>(R.id.nda_required)
val Fragment.play_video get() = requireView().findViewById<View>(R.id.play_video)
val Fragment.primary_action get() = requireView().findViewById<TextView>(R.id.primary_action)
/**
 * Uses the same R.id.progress_bar as the other layout packages' progress_bar, so importing two of
 * them together needs an import alias.
 */
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
val Fragment.related_sessions_container get() = requireView().findViewById<View>(R.id.related_sessions_container)
val Fragment.related_sessions_header get() = requireView().findViewById<TextView>(R.id.related_sessions_header)
val Fragment.session_type get() = requireView().findViewById<TextView>(R.id.session_type)
/**
 * sessions shares R.id.sessions with the session-date list, and speakers shares its id with the
 * speaker-list layout. Each lookup still searches only this fragment's own view.
 */
val Fragment.sessions get() = requireView().findViewById<RecyclerView>(R.id.sessions)
val Fragment.speaker_header get() = requireView().findViewById<TextView>(R.id.speaker_header)
val Fragment.speakers get() = requireView().findViewById<RecyclerView>(R.id.speakers)
val Fragment.status get() = requireView().findViewById<TextView>(R.id.status)
val Fragment.status_bar get() = requireView().findViewById<View>(R.id.status_bar)
val Fragment.status_container get() = requireView().findViewById<View>(R.id.status_container)
val Fragment.themes get() = requireView().findViewById<CategoryChipGroup>(R.id.themes)
val Fragment.time get() = requireView().findViewById<TextView>(R.id.time)
val Fragment.title get() = requireView().findViewById<TextView>(R.id.title)
val Fragment.video_container get() = requireView().findViewById<View>(R.id.video_container)
val Fragment.video_progress get() = requireView().findViewById<View>(R.id.video_progress)
val Fragment.video_thumb get() = requireView().findViewById<ImageView>(R.id.video_thumb)
val Fragment.vip_badges get() = requireView().findViewById<AttendeeTypeCollectionView>(R.id.vip_badges)
