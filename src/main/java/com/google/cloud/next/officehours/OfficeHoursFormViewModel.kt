/*
 * Defines what the office-hours form fragment relies on: LiveData streams it observes to draw the
 * form, and calls it makes for each user action. onNext is expected to lead to a reservation event
 * that carries the request for the next screen.
 */
package com.google.cloud.next.officehours

import androidx.lifecycle.LiveData
import com.google.cloud.next.config.params.OfficeHoursOption
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.model.ProductListItem

interface OfficeHoursFormViewModel: AppBarAwareViewModel {

    val tracks: LiveData<List<OfficeHoursTrackData>>

    val selectedTrackIndex: LiveData<Int>

    val subcategories: LiveData<List<OfficeHoursOption>>

    val subcategoryEnabled: LiveData<Boolean>

    val products: LiveData<List<ProductListItem>>

    val productsVisible: LiveData<Boolean>

    val isNextEnabled: LiveData<Boolean>

    val isLeader: LiveData<Boolean>

    fun onDetailsChanged(details: String)

    /**
     * This is a plain property, not LiveData, so readers only see its value at the moment they
     * ask.
     */
    val isTellUsMoreShown: Boolean

    fun toggleProduct(product: ProductListItem)

    fun selectSlot(slot: OfficeHoursOption?, position: Int)

    fun selectTrack(track: OfficeHoursTrackData?, position: Int)

    fun onNext()

    val reservation: SingleEventLiveData<OfficeHoursRequest>
}
