/*
 * The view model behind MyCodeFragment: it sets an empty menu and the My Code tab title, exposes
 * the injected AlertViewModel, and provides the user stream.
 */
package com.google.cloud.next.injection.messaging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.content.UserData
import io.reactivex.Flowable
import javax.inject.Inject

class MyCodeViewModelImpl @Inject constructor(
  asyncDataRequesterController: AlertViewModel,
  userRepository: UserRepository
) : BaseViewModel(), MyCodeContract {
  override val viewModel = asyncDataRequesterController

  override val menu: LiveData<Int> = MutableLiveData(R.menu.empty)
  override val title: LiveData<Int> = MutableLiveData(R.string.connect_myCodeTab_title)

  /**
   * A state other than Authenticated becomes UserData(), which MyCodeFragment.bindUser compares
   * against to clear the profile.
   */
  override val userStateFlowable: Flowable<UserData> = userRepository.userAuthStateFlowable.map {
    if (it is AuthState.Authenticated) {
      it.user
    } else {
      UserData()
    }
  }
}
