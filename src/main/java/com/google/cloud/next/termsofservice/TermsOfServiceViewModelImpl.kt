/*
 * Gives the terms screen's app bar an empty menu and the terms title, both fixed at construction.
 * It also exposes the injected AlertViewModel as its viewModel.
 */
package com.google.cloud.next.termsofservice

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

class TermsOfServiceViewModelImpl @Inject constructor(asyncDataRequesterController: AlertViewModel): BaseViewModel(),
        TermsOfServiceViewModel {
    private val asyncDataRequester = asyncDataRequesterController

    override val viewModel: AlertViewModel
       get() = asyncDataRequester

    override val menu: LiveData<Int> = MutableLiveData(R.menu.empty)
    override val title: LiveData<Int> = MutableLiveData(R.string.nav_termsOfService)
}
