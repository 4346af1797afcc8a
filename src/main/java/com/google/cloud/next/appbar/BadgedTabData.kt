/*
 * Tab entry that adds a badge count and an optional accessibility suffix.
 */
package com.google.cloud.next.appbar

import com.google.cloud.next.tabs.AppTab

data class BadgedTabData(
    override val contentType: AppTab,
    val badgeCount: Int,
    val contentDescriptionSuffix: MessageResource?
) : TabData(contentType)
