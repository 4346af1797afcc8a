/*
 * Gives the code of conduct screen an empty menu and its title, both constant. The injected
 * AlertViewModel is passed through as viewModel.
 */
package com.google.cloud.next.ui.providers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

class CodeOfConductViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel
) : BaseViewModel(), CodeOfConductViewModel {

    private val menuId = MutableLiveData<Int>(R.menu.empty)
    private val titleId = MutableLiveData<Int>(R.string.nav_codeOfConduct)

    /**
     * The type is inferred from the constructor parameter as AlertViewModel.
     */
    override val viewModel get() = asyncDataRequesterController

    override val menu: LiveData<Int> get() = menuId
    override val title: LiveData<Int> get() = titleId

}
