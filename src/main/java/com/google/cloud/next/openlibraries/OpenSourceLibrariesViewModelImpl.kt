/*
 * Supplies fixed app-bar state for the open source libraries screen. The menu starts as the empty
 * menu resource and the title as the screen's title string, and neither is changed here. viewModel
 * hands back the injected AlertViewModel.
 */
package com.google.cloud.next.openlibraries

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

/**
 * The view model implementation for the [OpenSourceLibrariesViewModel].
 */
class OpenSourceLibrariesViewModelImpl @Inject constructor(

  /**
   * The async data requester controller.
   */
  private val asyncDataRequesterController: AlertViewModel
) : BaseViewModel(), OpenSourceLibrariesViewModel {

  /**
   * Returns the constructor-injected alert view model as is.
   */
  override val viewModel: AlertViewModel get() = asyncDataRequesterController

  override val menu: LiveData<Int>
    get() = menuLiveData
  override val title: LiveData<Int>
    get() = titleLiveData

  /**
   * Outside code sees these values only as read-only LiveData.
   */
  private val menuLiveData: MutableLiveData<Int> = MutableLiveData(R.menu.empty)
  private val titleLiveData: MutableLiveData<Int> = MutableLiveData(R.string.nav_openSourceLibraries)
}
