/*
 * Shows the signed-in user's profile: photo, name, networking details, registration prompts,
 * attendee badges, industry and an account-deletion contact link. onCreate obtains the view model
 * and, if the arguments ask for it, switches it into edit mode. onViewCreated wires button clicks
 * to view-model actions or navigator calls. onViewReady observes the view model's LiveData, and
 * each user emission re-renders the whole screen through updateUserUi. The layout branches on
 * whether the user is registered and on the current event read from EventRepository.
 */
package com.google.cloud.next.ui.profile.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.content.UserData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.ui.common.view.AttendeeTypeCollectionView
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disappear
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.setTextWithClickableSpan
import com.google.cloud.next.util.setVisible
import com.google.cloud.next.util.show
import javax.inject.Inject
import timber.log.Timber

class ProfileDetailFragment : AppBarFragment() {

    /**
     * Assigned in onCreate; screenViewModel and every observer read it, so none of them may run
     * before onCreate.
     */
    private lateinit var viewModel: ProfileDetailViewModel

    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    companion object Factory {
        /**
         * The bundle keys must match the strings read back in onCreate and in the QR click
         * handler. edit_mode_active=true makes onCreate call enterEditMode, and
         * from_my_code_screen=true makes the QR button finish the activity.
         */
        fun newInstance(editModeActive: Boolean, fromMyCode: Boolean): ProfileDetailFragment {
            val bundle = bundleOf(
                    "edit_mode_active" to editModeActive,
                    "from_my_code_screen" to fromMyCode
            )
            return ProfileDetailFragment().apply { arguments = bundle }
        }
    }


    override val layoutId: Int
        get() = R.layout.fragment_profile_detail

    override val screenViewModel: ProfileDetailViewModel
        get() = viewModel

    override fun refreshData() {
            // Each emission of the loading flag shows or hides the overlay, which is looked up
            // again every time. The subscription goes into disposables so it is released together
            // with them.
            disposables.add(viewModel
                    .visibility
                    .applyCommonSchedulers()
                    .subscribe { isLoading ->
                        requireView().findViewById<FrameLayout>(ViewIds.loading_overlay).setPresent(isLoading)
                    })
    }

    // APP BAR AWARE FRAGMENT HOOK
    override fun onViewReady() {
        super.onViewReady()
        // Every user emission rebuilds all the user-dependent views, so updateUserUi has to set
        // each view's visibility and text completely rather than incrementally.
        viewModel
                .userLiveData
                .observe(viewLifecycleOwner, Observer { user ->
                    user.let { updateUserUi(it) }
                })

        viewModel.isQrCodeVisible.observe(viewLifecycleOwner, Observer { isQrCodeVisible ->
            requireView().findViewById<ImageButton>(ViewIds.qr_code).setVisible(isQrCodeVisible)
        })

        viewModel.networkingInfo.observe(viewLifecycleOwner, Observer { networkingInfo ->
            requireView().findViewById<NetworkingInformationView>(ViewIds.networking_information).mode = networkingInfo
        })

        // The event's String payload is ignored; each emission only sends the user to the
        // outside-registration flow, and nothing happens if navigator is null.
        viewModel.deleteAccountEvents.observe(viewLifecycleOwner, Observer {
            navigator?.toOutsideRegistration()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes, and
        // enterEditMode is called again on it whenever onCreate reruns with the same arguments.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProfileDetailViewModelImpl::class.java)
        arguments?.let {
            if (it.getBoolean("edit_mode_active")) {
                viewModel.enterEditMode()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<ImageButton>(ViewIds.qr_code).setOnClickListener {
            // The comparison with true turns a missing arguments bundle into false, so the button
            // then opens My Code.
            val fromMyCode = arguments?.getBoolean("from_my_code_screen") == true
            if (fromMyCode) {
                // When opened from the My Code screen, the hosting activity is finished instead of
                // opening My Code a second time.
                activity?.finish()
            } else {
                navigator?.openMyCode()
            }
        }

        requireView().findViewById<NetworkingInformationView>(ViewIds.networking_information).setOnSaveChangesClickListener { userUpdate ->
            viewModel.saveUserUpdate(userUpdate)
        }

        // Both registration buttons call submitRegistration, but only this one records the
        // UpdateProfileRegEvent analytics event, and it does so before submitting.
        requireView().findViewById<Button>(ViewIds.register_now).setOnClickListener {
            analyticsManager.trackEvent(AnalyticsTracker.UpdateProfileRegEvent())
            viewModel.submitRegistration()
        }

        requireView().findViewById<Button>(ViewIds.profile_registration_update).setOnClickListener {
            viewModel.submitRegistration()
        }

        requireView().findViewById<Button>(ViewIds.logout).setOnClickListener {
            signOut()
        }

    }

    /**
     * Takes visibility and text for every section from the user and the current event, so each
     * call fully overwrites whatever the previous emission set.
     */
    private fun updateUserUi(user: UserData) {
        Timber.d("setUser() called with user: [%s]", user)

        // USER PHOTO
        try {
            // A blank URL skips loading and leaves the ImageView as it is. Any exception from
            // loading is printed and swallowed so that the rest of the profile still renders.
            if (user.profilePhotoUrl.isNotBlank()) {
                requireView().findViewById<ImageView>(ViewIds.profile_photo)
                        .loadImage(
                                user.profilePhotoUrl,
                                true,
                                transformations = listOf(CropCircleTransformation()),
                                hasPlaceholder = true, placeholderResId = R.drawable.profile_image
                        )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // USER NAME
        requireView().findViewById<TextView>(ViewIds.user_name).text = user.name


        // NETWORKING INFORMATION SECTION
        val currentEvent = EventRepository.currentEvent.orNull()
        if (user.isRegistered) {
            requireView().findViewById<ConstraintLayout>(ViewIds.networking_information_section).show()
            requireView().findViewById<NetworkingInformationView>(ViewIds.networking_information).setData(user)
            // The header and message are hidden only when the slug equals "tokyo" ignoring case,
            // so a slug of "Tokyo" hides them. With no current event the slug is null, and the
            // nullable equals returns false, so they are shown.
            requireView().findViewById<TextView>(ViewIds.registration_details_header).setPresent(!currentEvent?.slug.equals(other = "tokyo", ignoreCase = true))


            requireView().findViewById<TextView>(ViewIds.registration_message).setPresent(!currentEvent?.slug.equals(other = "tokyo", ignoreCase = true))
            // The texts are assigned even when the views are hidden, so they are already correct
            // if a later emission shows them.
            requireView().findViewById<TextView>(ViewIds.registration_message).text = getString(R.string.profile_updateRegistration_text)

            requireView().findViewById<TextView>(ViewIds.registration_details_header).text = getString(R.string.profile_updatedRegistration_header)
            requireView().findViewById<Button>(ViewIds.profile_registration_update).apply {
                text = getString(R.string.profile_updateRegistration_button)
                setPresent(true)
            }
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.networking_information_section).disappear()
            requireView().findViewById<TextView>(ViewIds.registration_details_header).text = getString(R.string.profile_purchaseRegistration_header)
            // The purchase section is shown only when an event is known and its registration is
            // open. For example, a null currentEvent gives false and hides it.
            requireView().findViewById<LinearLayout>(ViewIds.registration_details_section).setPresent(currentEvent != null && !currentEvent.registrationClosed)

            // The event name fills the format string, and an empty string is used when there is no
            // current event.
            requireView().findViewById<TextView>(ViewIds.registration_message).text = String.format(getString(R.string.profile_purchaseRegistration_text), currentEvent?.name
                    ?: "")
            requireView().findViewById<Button>(ViewIds.register_now).setPresent(!user.isRegistered)
        }

        // VIP BADGE
        val badges = user.attendeeTypes.mapNotNull { attendeeType -> AttendeeTypeBadge.fromAttendeeType(attendeeType) }.toList()
        // mapNotNull drops attendee types that have no badge, so the container is hidden when none
        // of the user's types map to a badge.
        requireView().findViewById<LinearLayout>(ViewIds.attendee_type_container).setPresent(!badges.isNullOrEmpty())
        requireView().findViewById<AttendeeTypeCollectionView>(ViewIds.vip_badges).displayBadges(badges)

        // INDUSTRY
        requireView().findViewById<LinearLayout>(ViewIds.industry_container).setPresent(user.industry.isNotEmpty())
        // The container above hides only for an empty string, so an industry made only of
        // whitespace still shows its row.
        requireView().findViewById<TextView>(ViewIds.industry_value).text = user.industry

        // DELETE ACCOUNT
        val supportEmail = currentEvent?.supportEmail ?: ""
        // Only the support-email part of the combined text is clickable, and tapping it opens a
        // mail composer addressed to that email.
        requireView().findViewById<TextView>(ViewIds.account_deletion_message).setTextWithClickableSpan(
                fullText = "${requireContext().getString(R.string.profile_deleteAccountText)} $supportEmail",
                clickableText = supportEmail) {
            composeDeleteAccountEmail(supportEmail)
        }
    }

    private fun composeDeleteAccountEmail(email: String) {
        // ACTION_SENDTO with a mailto URI addresses the message, and the subject and body come
        // from string resources.
        val mailIntent = Intent(Intent.ACTION_SENDTO).apply {
            type = "text/html"
            data = Uri.parse("mailto:$email")
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.profile_deleteAccountEmail_subject))
            putExtra(Intent.EXTRA_TEXT, getString(R.string.profile_deleteAccountEmail_body))
        }
        // The chooser lets the user pick a mail app, and ContactUsEvent is tracked after
        // startActivity returns.
        startActivity(Intent.createChooser(mailIntent, getString(R.string.profile_deleteAccountEmail_action)))
        analyticsManager.trackEvent(AnalyticsTracker.ContactUsEvent())
    }

    private fun signOut() {
        // The view model's sign-out runs first, then the screen navigates up.
        viewModel.signOut()
        navigator?.navigateUp()
    }

}
