package com.google.cloud.next.appbar

import androidx.lifecycle.LiveData

/**
 * A view model holding reference to the screen's title and menu
 */
interface AppBarAwareViewModel : AlertAwareViewModel {

    /** Should reflects title update on app bar */
    val title: LiveData<Int>

    /** Should reflects menu update on app bar */
    val menu: LiveData<Int>

    /** Invoked when an item from app bar is clicked */
    fun onMenuItemClick(itemId: Int): Boolean {
        // By default the item is reported as unhandled, so other handlers get a chance at it.
        return false
    }

}
