package com.google.cloud.next.appbar

/**
 * Toast display options
 */
data class DisplayToast(
    override val messageResource: MessageResource
) : ContentSource()
