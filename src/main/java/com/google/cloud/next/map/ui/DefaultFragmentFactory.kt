/*
 * Builds a new TabbedContainerFragment on each call, with its "content_type" argument set to the
 * MapConfigViewModel class.
 */
package com.google.cloud.next.map.ui

import androidx.core.os.bundleOf
import com.google.cloud.next.appbar.TabbedContainerFragment

internal object DefaultFragmentFactory : () -> TabbedContainerFragment {
    override fun invoke(): TabbedContainerFragment = TabbedContainerFragment().apply {
        arguments = bundleOf("content_type" to MapConfigViewModel::class.java)
    }
}
