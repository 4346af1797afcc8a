/*
 * Fetches one office-hours session from the repository and gives its display data to the screen.
 * loadSession clears earlier alerts and subscribes to the fetch. It shows the error dialog for a
 * Failure result and pushes each successful mapped value into a BehaviorSubject, which
 * infoObservable wraps. The title and the empty menu are fixed app-bar values.
 */
package com.google.cloud.next.officehours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.result.Failure
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.schedule.SessionDetailInfoData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import javax.inject.Inject

class OfficeHoursViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel,
        private val sessionRepository: SessionRepository)
    : BaseViewModel(), OfficeHoursViewModel {

    override val menu: LiveData<Int> = MutableLiveData<Int>(R.menu.empty)

    private val titleId = MutableLiveData<Int>(R.string.officeHours_confirmation_title)
    /**
     * A BehaviorSubject replays the latest info to a subscriber that arrives after the fetch, such
     * as a later refreshData call.
     */
    private val infoSubject: BehaviorSubject<SessionDetailInfoData> = BehaviorSubject.create()

    override val infoObservable: Flowable<SessionDetailInfoData> = infoSubject.toFlowableLatest()

    override val title: LiveData<Int> get() = titleId

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override fun loadSession(id: String) {
        resetAlerts()
        sessionRepository
                .fetchSession(id, type = SessionRepository.SessionType.OFFICE_HOURS)
                .doOnNext {
                    // Each emission calls dismissAlerts before the Failure check, so a later
                    // success follows a dismiss of any earlier error dialog.
                    dismissAlerts()
                    // A failed fetch shows the default error dialog
                    if (it is Failure) {
                        Timber.e("ERROR_FIREBASE failed to fetch session detail.")
                        showAlert(DisplayDialog.showError())
                    }
                }
                .getSuccessfulNonNullValue()
                .map(InfoDataMapper)
                .applyIOSchedulers()
                .subscribe {
                    // Each loadSession call adds one more subscription to disposables and does not
                    // replace the previous one.
                    infoSubject.onNext(it)
                }
                .addTo(disposables)
    }
}
