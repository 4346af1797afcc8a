/*
 * Supplies the about screen's app bar: an empty menu and the about title, both set at construction
 * and never changed here. The injected AlertViewModel is passed through as viewModel.
 */
package com.google.cloud.next.ui.injection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

class AboutViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel
) : BaseViewModel(), AppBarAwareViewModel {

    private val menuId = MutableLiveData<Int>(R.menu.empty)
    private val titleId = MutableLiveData<Int>(R.string.aboutApp_title)

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    /**
     * Exposed as read-only LiveData so callers cannot change the values.
     */
    override val menu: LiveData<Int> get() = menuId
    override val title: LiveData<Int> get() = titleId

}
