/*
 * Shows one contact's details and passes button taps to the view model. onCreate obtains the view
 * model. onViewCreated then wires the remove, accept and deny buttons, subscribes to the contact,
 * close, loading and alert streams, and finally asks the view model to load the contact whose id
 * newInstance stored in the arguments. Each contact emission re-runs bindContact. That method
 * picks a pending or approved layout and attaches dial, SMS, email and link handlers, each of
 * which also records an analytics event.
 */
package com.google.cloud.next.contactdetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.ConnectProfileActionEvent
import com.google.cloud.next.analytics.AnalyticsTracker.SharingMethod
import com.google.cloud.next.contact.model.ContactDetailData
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.ui.screens.connect.contactdetail.ContactDetailViewModelImpl
import com.google.cloud.next.util.disappear
import com.google.cloud.next.util.launchUrl
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.show
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_contact_detail.*

/**
 * Fragment class that displays the details of a contact.
 *
 * This fragment is driven by a [ContactDetailViewModel]. In the onViewCreated method, observers
 * are set up for different live data properties of the view model.
 */
class ContactDetailFragment : AppBarFragment() {

  // Field-injected, so it must be set before any contact icon is tapped; each icon handler reports
  // one ConnectProfileActionEvent through it.
  @Inject
  lateinit var analyticsManager: AnalyticsTracker

  private lateinit var contactDetailViewModel: ContactDetailViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Obtained in onCreate rather than onViewCreated, so view recreation within this fragment
    // keeps the same instance; it is requested as ContactDetailViewModelImpl but held through the
    // interface.
    contactDetailViewModel = ViewModelProviders.of(this, viewModelFactory)
      .get(ContactDetailViewModelImpl::class.java)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    remove_button.setOnClickListener {
      contactDetailViewModel.removeContact2()
    }

    accept_button.setOnClickListener {
      contactDetailViewModel.acceptContact()
    }

    deny_button.setOnClickListener {
      contactDetailViewModel.denyContact()
    }

    // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
    // registered afresh in the next onViewCreated without piling up.
    contactDetailViewModel.contactData.observe(viewLifecycleOwner) {
      bindContact(it)
    }

    // Any close event, whatever its value, leaves the screen through the activity's back handling;
    // if the fragment has no activity, nothing happens.
    contactDetailViewModel.closeEvent.observe(viewLifecycleOwner) {
      activity?.onBackPressed()
    }

    contactDetailViewModel.loadingState.observe(viewLifecycleOwner) { loading ->
      progress_bar.setPresent(loading)
    }

    // A null ContentSource is ignored; any other value is shown as an alert.
    contactDetailViewModel.uiState.observe(viewLifecycleOwner) { uiState ->
      uiState?.let { showAlert(it) }
    }

    // The key must match the one written by newInstance; a missing id throws at the !! before any
    // load starts. Loading is requested after the observers are in place, so its result reaches
    // bindContact.
    var contact_id = requireArguments().getString("contact_id")!!
    contactDetailViewModel.loadContact(contact_id)
  }

  override fun refreshData() {
  }

  override val canNavigateUp: Boolean
    get() = backEnabled

  override val screenViewModel: ContactDetailViewModel
    get() = contactDetailViewModel

  override val layoutId get() = R.layout.fragment_contact_detail

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private var backEnabled = false

  // Runs on every contactData emission, so both branches set each view's state instead of relying
  // on earlier values, and each click listener replaces the previous one.
  private fun bindContact(contact: ContactDetailData) {
    // Show profile photo.
    profile_photo.show()
    profile_photo.loadImage(
      contact.photo, true, true,
      transformations = listOf(CropCircleTransformation()),
      errorResId = R.drawable.profile_image
    )

    // Show name and company.
    contact_name.text = contact.name
    pending_approval.setPresent(contact.pending)
    company_group
      .setPresent(contact.company.isNotBlank())
    company_display.text = contact.company

    // A pending contact gets a grey header with plain text and all contact sections hidden, and
    // only the accept and deny buttons are offered. An approved contact gets the remove button
    // instead.
    if (contact.pending) {
      //for pending contacts
      background_image.disappear()
      header.setBackgroundColor(
        ContextCompat.getColor(requireContext(), R.color.google_grey100)
      )
      contact_name
        .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))

      // Hide the contact sections.
      job_title_group.disappear()
      phone_group.disappear()
      email_group.disappear()
      linkedin_group.disappear()
      twitter_group.disappear()

    } else {
      // for approved contacts

      // Show background
      background_image.show()
      // Light blue header with white text.
      header.setBackgroundColor(
        ContextCompat.getColor(
          requireContext(),
          R.color.light_blue
        )
      )
      contact_name
        .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

      // Show and link contact info.
      job_title_group
        .setPresent(contact.jobTitle.isNotBlank())
      job_title_display.text = contact.jobTitle

      // Each section appears only when its field is not blank; for example, an empty phone hides
      // the group holding the number.
      phone_group.setPresent(contact.phone.isNotBlank())
      phone_display.text = contact.phone
      phone_icon.setOnClickListener {
        val intent = Intent(Intent.ACTION_DIAL)
        // Dashes are stripped, so 555-123-4567 becomes tel:5551234567. If navigator is null no
        // dialer opens, but the event is still tracked.
        intent.data = Uri.parse("tel:" + contact.phone.replace("-", ""))
        navigator?.startIntent(intent)
        analyticsManager.trackEvent(ConnectProfileActionEvent(SharingMethod.PHONE))
      }

      sms_icon.setOnClickListener {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("smsto:" + contact.phone.replace("-", ""))
        navigator?.startIntent(intent)
        analyticsManager.trackEvent(ConnectProfileActionEvent(SharingMethod.TEXT))
      }

      email_group.setPresent(contact.email.isNotBlank())
      email_display.text = contact.email
      email_icon.setOnClickListener {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "text/html"
        intent.data = Uri.parse("mailto:" + contact.email)
        navigator?.startIntent(intent)
        analyticsManager.trackEvent(ConnectProfileActionEvent(SharingMethod.EMAIL))
      }

      linkedin_group
        .setPresent(contact.linkedinUrl.isNotBlank())
      linkedin_display.text = contact.linkedinUrl

      // Requires the hosting activity to be an AppCompatActivity, otherwise the cast throws.
      linkedin_icon.setOnClickListener {
        (activity as AppCompatActivity).launchUrl(contact.linkedinUrl)
        analyticsManager.trackEvent(ConnectProfileActionEvent(SharingMethod.LINKEDIN))
      }

      // Twitter.
      twitter_group
        .setPresent(contact.twitterUrl.isNotBlank())
      twitter_display.text = contact.twitterUrl
      twitter_icon.setOnClickListener {
        (activity as AppCompatActivity).launchUrl(contact.twitterUrl)
        analyticsManager.trackEvent(ConnectProfileActionEvent(SharingMethod.TWITTER))
      }
    }

    // Show remove button?
    remove_button.setPresent(!contact.pending)

    // Show pending approval buttons?
    pending_buttons_group.setPresent(contact.pending)
  }

  companion object {

    /**
     * Create a new instance of ContactDetailFragment
     */
    fun newInstance(contactId: String): ContactDetailFragment {
      val fragment = ContactDetailFragment()
      // The id is stored under contact_id, the key onViewCreated reads back.
      fragment.arguments = bundleOf(
        "contact_id" to contactId
      )
      return fragment
    }
  }

}
