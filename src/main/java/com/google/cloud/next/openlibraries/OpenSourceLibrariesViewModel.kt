package com.google.cloud.next.openlibraries

import com.google.cloud.next.appbar.AppBarAwareViewModel

/**
 * The [AppBarAwareViewModel] for the OpenSourceLibrariesFragment.
 */
interface OpenSourceLibrariesViewModel : AppBarAwareViewModel {
}
