/*
 * A view model for a global empty screen: it sets the app bar to an empty menu and the
 * global_empty title, exposes the injected AlertViewModel as viewModel, and maps the repository's
 * auth-state stream to user data.
 */
package com.google.cloud.next.injection.messaging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.checkin.CheckInViewModel
import com.google.cloud.next.content.UserData
import io.reactivex.Flowable
import javax.inject.Inject

class GlobalEmptyViewModel @Inject constructor(
    asyncDataRequesterController: AlertViewModel,
    userRepository: UserRepository
) : BaseViewModel(), CheckInViewModel {
  override val menu: LiveData<Int> = MutableLiveData(R.menu.empty)

  override val viewModel = asyncDataRequesterController

  /**
   * A state other than Authenticated maps to a default UserData(), so subscribers still get a
   * value when no user is signed in.
   */
  override val userStream: Flowable<UserData> = userRepository.userAuthStateFlowable.map {
      if (it is AuthState.Authenticated) {
        it.user
      } else {
        UserData()
      }
  }

  override val title: LiveData<Int> = MutableLiveData(R.string.global_empty)
}
