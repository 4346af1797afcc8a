package com.google.cloud.next.ui.common.secondary

import android.content.Intent
import com.google.cloud.next.appbar.AlertAwareViewModel
import io.reactivex.Flowable

/** The publicly exposed view of a Secondary nav view model. */
interface SecondaryNavViewModel : AlertAwareViewModel {

  /** Stream of the latest intent requested to start. */
  val intentStream: Flowable<Intent>
}
