/*
 * Supplies the WebView screen's app bar: an empty menu and a fixed title, each held in LiveData
 * that nothing here changes. The injected AlertViewModel is exposed unchanged as viewModel.
 */
package com.google.cloud.next.webview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

class WebViewViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel
) : BaseViewModel(), WebViewViewModel {
    private val menuState = MutableLiveData(R.menu.empty)
    private val titleState = MutableLiveData(R.string.sessions_dory_title)

    override val viewModel: AlertViewModel get() = asyncDataRequesterController
    override val title: LiveData<Int> get() = titleState
    override val menu: LiveData<Int> get() = menuState
}
