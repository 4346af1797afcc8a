/*
 * Tab entry with no badge, holding only its content type.
 */
package com.google.cloud.next.appbar

import com.google.cloud.next.tabs.AppTab

data class StandardTabData(
    override val contentType: AppTab
) : TabData(contentType)
