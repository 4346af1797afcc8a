/*
 * Contract for the map tab's view model: a stream of fragment factories to show, and a setter for
 * the search text.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.BaseFragment
import io.reactivex.Flowable

interface MapSearchView : AppBarAwareViewModel {
    val fragmentFlowable: Flowable<() -> BaseFragment>
    fun setSearchText(text: String?)
}
