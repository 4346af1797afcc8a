package com.google.cloud.next.appbar

import com.google.cloud.next.ui.TopLevelScreen

/**
 * A marker interface for {@link AppBarAwareViewModel} that provides context if search is expect in the view.
 */
interface SearchableAppBarAwareFragmentViewModel : AppBarAwareViewModel {
    /**
     * Which tab does the session search operate on
     */
    val searchableTab: TopLevelScreen?
}
