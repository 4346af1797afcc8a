/*
 * Exposes the contact-detail views as Fragment extensions, and each read searches the whole view
 * tree again. Outside the fragment's view lifetime, requireView() throws IllegalStateException.
 * Most contact fields come as a pair: a *_group view to show or hide and a *_display TextView to
 * fill. Email, phone, linkedin and twitter also each have an icon.
 */
package kotlinx.android.synthetic.main.fragment_contact_detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_contact_detail that ContactDetailFragment uses, each looked up by id in
 * the fragment's view on every access (nothing is cached).
 */
val Fragment.accept_button get() = requireView().findViewById<View>(R.id.accept_button)
val Fragment.background_image get() = requireView().findViewById<View>(R.id.background_image)
/**
 * The type argument must match the class the layout declares for this id; otherwise a
 * ClassCastException is raised where the result is used as a TextView.
 */
val Fragment.company_display get() = requireView().findViewById<TextView>(R.id.company_display)
val Fragment.company_group get() = requireView().findViewById<View>(R.id.company_group)
val Fragment.contact_name get() = requireView().findViewById<TextView>(R.id.contact_name)
val Fragment.deny_button get() = requireView().findViewById<View>(R.id.deny_button)
val Fragment.email_display get() = requireView().findViewById<TextView>(R.id.email_display)
val Fragment.email_group get() = requireView().findViewById<View>(R.id.email_group)
val Fragment.email_icon get() = requireView().findViewById<View>(R.id.email_icon)
val Fragment.header get() = requireView().findViewById<View>(R.id.header)
val Fragment.job_title_display get() = requireView().findViewById<TextView>(R.id.job_title_display)
val Fragment.job_title_group get() = requireView().findViewById<View>(R.id.job_title_group)
val Fragment.linkedin_display get() = requireView().findViewById<TextView>(R.id.linkedin_display)
val Fragment.linkedin_group get() = requireView().findViewById<View>(R.id.linkedin_group)
val Fragment.linkedin_icon get() = requireView().findViewById<View>(R.id.linkedin_icon)
val Fragment.pending_approval get() = requireView().findViewById<View>(R.id.pending_approval)
val Fragment.pending_buttons_group get() = requireView().findViewById<View>(R.id.pending_buttons_group)
val Fragment.phone_display get() = requireView().findViewById<TextView>(R.id.phone_display)
val Fragment.phone_group get() = requireView().findViewById<View>(R.id.phone_group)
val Fragment.phone_icon get() = requireView().findViewById<View>(R.id.phone_icon)
/**
 * Typed as ImageView, so image calls can target it without a cast.
 */
val Fragment.profile_photo get() = requireView().findViewById<ImageView>(R.id.profile_photo)
/**
 * Uses the same R.id.progress_bar as the same-named properties in other layout packages, so any of
 * them finds the same view. Importing two of them into one file needs an alias.
 */
val Fragment.progress_bar get() = requireView().findViewById<View>(R.id.progress_bar)
val Fragment.remove_button get() = requireView().findViewById<View>(R.id.remove_button)
/**
 * sms_icon has no matching *_display or *_group property here.
 */
val Fragment.sms_icon get() = requireView().findViewById<View>(R.id.sms_icon)
val Fragment.twitter_display get() = requireView().findViewById<TextView>(R.id.twitter_display)
val Fragment.twitter_group get() = requireView().findViewById<View>(R.id.twitter_group)
val Fragment.twitter_icon get() = requireView().findViewById<View>(R.id.twitter_icon)
