/*
 * Typed Fragment accessors for the sponsor-detail screen: name, logo, description, website and
 * location, social icons, and three sections. The sections are cloud talks, related sessions and
 * speakers, each with a group, header and list, and two with a divider. Each read calls
 * requireView(), throws IllegalStateException outside the fragment's view lifetime, and repeats
 * the id search.
 */
package kotlinx.android.synthetic.main.fragment_sponsor_detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R

/**
 * Views of layout fragment_sponsor_detail that SponsorDetailFragment uses, each looked up by id in
 * the fragment's view on every access (nothing is cached).
 */
val Fragment.cloud_talks_divider get() = requireView().findViewById<View>(R.id.cloud_talks_divider)
val Fragment.cloud_talks_group get() = requireView().findViewById<View>(R.id.cloud_talks_group)
val Fragment.cloud_talks_header_text_view get() = requireView().findViewById<TextView>(R.id.cloud_talks_header_text_view)
/**
 * Each section's RecyclerView has its own id, so the three lists can take different adapters.
 */
val Fragment.cloud_talks_recycler_view get() = requireView().findViewById<RecyclerView>(R.id.cloud_talks_recycler_view)
/**
 * The social icons and social_header_text_view use the same ids as the speaker-detail properties,
 * but here they are looked up in this fragment's own view.
 */
val Fragment.facebook_image_view get() = requireView().findViewById<View>(R.id.facebook_image_view)
val Fragment.linkedin_image_view get() = requireView().findViewById<View>(R.id.linkedin_image_view)
/**
 * location_button and sponsor_website_button are TextViews, so their label text can be set without
 * a cast.
 */
val Fragment.location_button get() = requireView().findViewById<TextView>(R.id.location_button)
val Fragment.location_group get() = requireView().findViewById<View>(R.id.location_group)
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
val Fragment.related_sessions_group get() = requireView().findViewById<View>(R.id.related_sessions_group)
val Fragment.related_sessions_header_text_view get() = requireView().findViewById<TextView>(R.id.related_sessions_header_text_view)
val Fragment.related_sessions_recycler_view get() = requireView().findViewById<RecyclerView>(R.id.related_sessions_recycler_view)
/**
 * The only ViewGroup here, so children can be added or removed on it directly.
 */
val Fragment.scroll_view_child get() = requireView().findViewById<ViewGroup>(R.id.scroll_view_child)
val Fragment.social_header_text_view get() = requireView().findViewById<View>(R.id.social_header_text_view)
val Fragment.speakers_divider get() = requireView().findViewById<View>(R.id.speakers_divider)
val Fragment.speakers_group get() = requireView().findViewById<View>(R.id.speakers_group)
val Fragment.speakers_header_text_view get() = requireView().findViewById<TextView>(R.id.speakers_header_text_view)
val Fragment.speakers_recycler_view get() = requireView().findViewById<RecyclerView>(R.id.speakers_recycler_view)
val Fragment.sponsor_description_text_view get() = requireView().findViewById<TextView>(R.id.sponsor_description_text_view)
val Fragment.sponsor_logo_image_view get() = requireView().findViewById<ImageView>(R.id.sponsor_logo_image_view)
val Fragment.sponsor_name_text_view get() = requireView().findViewById<TextView>(R.id.sponsor_name_text_view)
val Fragment.sponsor_website_button get() = requireView().findViewById<TextView>(R.id.sponsor_website_button)
val Fragment.twitter_image_view get() = requireView().findViewById<View>(R.id.twitter_image_view)
