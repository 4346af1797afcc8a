/*
 * Fetches a map PDF for a URL through the venue data source and hands it to the screen as a
 * stream, while the reset menu action goes out on a separate stream. The file passes through a
 * BehaviorSubject, so a subscriber that arrives later, such as a recreated view, still gets the
 * latest file. The reset passes through a PublishSubject and reaches only current subscribers.
 */
package com.google.cloud.next.map.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.di.map.VenueDataSource
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import javax.inject.Inject

internal class MapViewModelImpl @Inject constructor(
    override val viewModel: AlertViewModel,
    private val mapRepository: VenueDataSource) : StaticMapViewModel, BaseViewModel() {

    private val menuId: MutableLiveData<Int> = MutableLiveData<Int>(R.menu.map)

    private val titleId: MutableLiveData<Int> = MutableLiveData<Int>(R.string.global_empty)

    private val pdfFileSubject = BehaviorSubject.create<File>()
    override val pdfFile: Flowable<File> = pdfFileSubject.toFlowableLatest()

    private val resetSubject = PublishSubject.create<Unit>()
    override val reset: Flowable<Unit> = resetSubject.toFlowableLatest()


    override val menu: LiveData<Int> get() = menuId
    override val title: LiveData<Int> get() = titleId

    /**
     * Returns true when the reset action is handled; any other item falls back to the default in
     * StaticMapViewModel.
     */
    override fun onMenuItemClick(option: Int) = when (option) {
        R.id.action_reset_map -> {
            resetSubject.onNext(Unit)
            true
        }
        else -> super<StaticMapViewModel>.onMenuItemClick(option)
    }

    override fun load(urlString: String, context: Context) {
        resetAlerts()
        // A blank URL starts no request; alerts are still reset, so nothing is shown.
        if (urlString.isNotBlank()) {
            mapRepository.getMapPdfFile(urlString).applyIOSchedulers().subscribe { file: Result<File> ->
                dismissAlerts()
                if (file is Success) {
                    pdfFileSubject.onNext(file.value!!)
                } else {
                    // Any non-Success result shows the generic error dialog instead of a file.
                    showAlert(DisplayDialog.showError())
                }
            }.addTo(disposables)
        }
    }
}
