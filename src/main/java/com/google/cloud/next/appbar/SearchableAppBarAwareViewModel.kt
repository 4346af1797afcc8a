package com.google.cloud.next.appbar

import com.google.cloud.next.screens.Tab

/**
 * A marker interface for {@link AppBarAwareViewModel} that provides context if search is expect in the view.
 */
interface SearchableAppBarAwareViewModel : AppBarAwareViewModel {
    /**
     * Which tab does the session search operate on
     */
    val screenType: Tab?
}
