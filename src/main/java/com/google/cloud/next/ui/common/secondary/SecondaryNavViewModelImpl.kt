/*
 * A view model for SecondaryNavActivity that holds an injected AlertViewModel and exposes
 * intentStream as a Flowable built from a PublishSubject. Because a PublishSubject does not
 * replay, intents emitted before the activity subscribes are not delivered.
 */
package com.google.cloud.next.ui.common.secondary

import android.content.Intent
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/** View model backing [SecondaryNavActivity]. */
class SecondaryNavViewModelImpl @Inject constructor(
  override val viewModel: AlertViewModel
) : BaseViewModel(),
    SecondaryNavViewModel {

  private val intentSubject: PublishSubject<Intent> = PublishSubject.create()
  override val intentStream: Flowable<Intent> = intentSubject.toFlowableLatest()

}
