/*
 * Typed Fragment accessors for the speaker-detail screen: name, title, photo and bio, social
 * icons, section headers, the dividers between sections, and the sessions and related-speakers
 * lists. Each read calls requireView(), so it throws IllegalStateException when the fragment has
 * no view, and each read repeats the id search.
 */
package kotlinx.android.synthetic.main.fragment_speaker_detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

/**
 * Views of layout fragment_speaker_detail that SpeakerDetailFragment uses, each looked up by id in
 * the fragment's view on every access (nothing is cached).
 */
val Fragment.bio get() = requireView().findViewById<TextView>(R.id.bio)
val Fragment.biography_header get() = requireView().findViewById<View>(R.id.biography_header)
/**
 * Each divider_* name gives the two sections it sits between, and each divider has its own id,
 * looked up separately from those sections.
 */
val Fragment.divider_bio_sessions get() = requireView().findViewById<View>(R.id.divider_bio_sessions)
val Fragment.divider_header_social get() = requireView().findViewById<View>(R.id.divider_header_social)
val Fragment.divider_profile_image_name get() = requireView().findViewById<View>(R.id.divider_profile_image_name)
val Fragment.divider_sessions_speakers get() = requireView().findViewById<View>(R.id.divider_sessions_speakers)
val Fragment.divider_social_bio get() = requireView().findViewById<View>(R.id.divider_social_bio)
/**
 * The social icons are plain Views, so only View calls such as click listeners and visibility work
 * on them without a cast.
 */
val Fragment.facebook_image_view get() = requireView().findViewById<View>(R.id.facebook_image_view)
val Fragment.linkedin_image_view get() = requireView().findViewById<View>(R.id.linkedin_image_view)
val Fragment.profile_photo get() = requireView().findViewById<ImageView>(R.id.profile_photo)
val Fragment.related_speakers get() = requireView().findViewById<RecyclerView>(R.id.related_speakers)
val Fragment.related_speakers_header get() = requireView().findViewById<TextView>(R.id.related_speakers_header)
val Fragment.sessions_header get() = requireView().findViewById<View>(R.id.sessions_header)
val Fragment.social_header_text_view get() = requireView().findViewById<View>(R.id.social_header_text_view)
val Fragment.speaker_detail_content get() = requireView().findViewById<View>(R.id.speaker_detail_content)
val Fragment.speaker_name get() = requireView().findViewById<TextView>(R.id.speaker_name)
/**
 * speaker_progress_bar has its own id rather than R.id.progress_bar, so it is a different lookup
 * from the progress_bar of other layouts.
 */
val Fragment.speaker_progress_bar get() = requireView().findViewById<View>(R.id.speaker_progress_bar)
val Fragment.speaker_sessions get() = requireView().findViewById<RecyclerView>(R.id.speaker_sessions)
val Fragment.title_company get() = requireView().findViewById<TextView>(R.id.title_company)
val Fragment.twitter_image_view get() = requireView().findViewById<View>(R.id.twitter_image_view)
