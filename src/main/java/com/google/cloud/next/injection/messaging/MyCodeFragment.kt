/*
 * A fragment that shows the user's connect QR code, name and profile photo. onCreate gets a
 * MyCodeViewModelImpl as MyCodeContract. refreshData subscribes to its alerts and its user stream,
 * and adds both subscriptions to disposables. Each user value goes through bindUser, which clears
 * the screen for a default UserData(). The edit-preferences button logs an analytics event and
 * opens the profile.
 */
package com.google.cloud.next.injection.messaging

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.content.UserData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_my_code.*
import timber.log.Timber

class MyCodeFragment: BaseFragment() {
  override val layoutId: Int
    get() = R.layout.fragment_my_code
  /**
   * Set in onCreate. refreshData needs it, so it must run after that.
   */
  private lateinit var myCodeViewModel: MyCodeContract

  @Inject
  lateinit var analyticsManager: AnalyticsTracker

  private fun clearProfile() {
    qr_code.setImageDrawable(null)
    profile_thumbnail.setPresent(false)
    user_name.text = ""
  }

  override fun refreshData() {
    disposables.addAll(
      myCodeViewModel
        .alerts
        .applyCommonSchedulers()
        .subscribe { showAlert(it) },
      myCodeViewModel
        .userStateFlowable
        .applyCommonSchedulers()
        .subscribe { bindUser(it) }
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoped to this fragment, so the same view model instance survives a configuration change.
    myCodeViewModel = ViewModelProviders.of(this, viewModelFactory)
      .get(MyCodeViewModelImpl::class.java)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    edit_preferences_button.setOnClickListener {
      analyticsManager.trackEvent(AnalyticsTracker.SharingPrefClickedEvent())
      // If navigator is null, the tap only logs the event.
      navigator?.openProfile(true, true)
    }
  }

  private fun bindUser(user: UserData) {
    Timber.d("setUser() called with user: [%s]", user)
    // The view model emits a default UserData() when no user is authenticated, so equality with it
    // means there is no profile to show.
    if (user == UserData()) {
      clearProfile()
      return
    }

    qr_code.loadImage(
      url = user.qrCodes.connectUrl
    )

    user_name.text = user.name

    // A null or blank URL shows the bundled drawable without starting a load.
    if (user.profilePhotoUrl.isNullOrBlank()) {
      profile_thumbnail.setImageDrawable(
        ContextCompat.getDrawable(
          requireContext(),
          R.drawable.profile_image
        )
      )
    } else {
      profile_thumbnail.loadImage(
        url = user.profilePhotoUrl,
        hasPlaceholder = true,
        transformations = listOf(CropCircleTransformation()),
        placeholderResId = R.drawable.profile_image
      )
    }
    // Shows the thumbnail again after clearProfile has hidden it.
    profile_thumbnail.setPresent(true)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    fun newInstance(): MyCodeFragment {
      return MyCodeFragment()
    }
  }
}
