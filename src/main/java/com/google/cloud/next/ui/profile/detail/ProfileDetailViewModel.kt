/*
 * Contract the profile fragment drives: it calls the edit, save, registration and sign-out actions
 * and observes user, QR, networking-mode and delete-account LiveData.
 */
package com.google.cloud.next.ui.profile.detail

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.content.UserData
import com.google.cloud.next.user.UserUpdate

interface ProfileDetailViewModel : AppBarAwareViewModel {

    fun enterEditMode()

    val userLiveData: LiveData<UserData>

    fun saveUserUpdate(userUpdate: UserUpdate)

    val isQrCodeVisible: LiveData<Boolean>

    val networkingInfo: LiveData<NetworkingInformationView.NetworkingMode>

    val deleteAccountEvents: SingleEventLiveData<String>

    fun signOut()

    fun submitRegistration()

}
