package com.google.cloud.next.appbar

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.google.cloud.next.R

/**
 * Snackbar display options
 */
data class DisplaySnackbar(
    override val messageResource: MessageResource,
    val actionStringResId: Int = R.string.global_empty,
    val actionListener: View.OnClickListener = View.OnClickListener { },
    val duration: Int = Snackbar.LENGTH_SHORT
) : ContentSource()
