package com.google.cloud.next.ui.common.primary

/**
 * Indicate to view, that can be "Scroll to top"
 *     upon navigate already verify top screen but user re-choose the same navigate tab
 */
interface ScrollToTopable {

    /**
     * Invoked when the tab already showing this screen is chosen again while no sub screen is
     * open.
     */
    fun scrollToTop()
}
