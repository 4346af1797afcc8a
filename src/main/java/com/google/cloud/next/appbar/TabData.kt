/*
 * Closed set of tab entries, each keyed by an AppTab content type.
 */
package com.google.cloud.next.appbar

import com.google.cloud.next.tabs.AppTab

sealed class TabData(open val contentType: AppTab)
