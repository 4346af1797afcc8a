/*
 * Holds everything needed to show a dialog: the message, the title, the two button labels, whether
 * a cancel button appears, and a callback that receives a Boolean. As a ContentSource it shares
 * the messageResource member with the snackbar and toast options. The companion factories fill in
 * common combinations, so callers supply only what differs.
 */
package com.google.cloud.next.appbar

import com.google.cloud.next.R

/**
 * Config Container for the data required to display a dialog.
 */
data class DisplayDialog(
    override val messageResource: MessageResource,
    val titleResource: MessageResource = MessageResource(),
    val confirmTextId: MessageResource = MessageResource(R.string.global_ok),
    val cancelTextId: MessageResource = MessageResource(R.string.global_cancel),
    val showCancel: Boolean = true,
    val dialogAction: (Boolean) -> Unit = {}
) : ContentSource() {

    // Every factory passes the message as the first argument and sets showCancel explicitly, and
    // only showConfirmation keeps the cancel button.
    companion object {
        /**
         * A few common cases
         */
        fun showNetworkError(
            titleRes: Int = R.string.global_error,
            messageRes: Int = R.string.error_network_timeout
        ) =
            DisplayDialog(
                MessageResource(messageRes),
                titleResource = MessageResource(titleRes),
                showCancel = false
            )

        /**
         * Works like showNetworkError but uses a general message and a caller-supplied
         * dialogAction, and its parameter order puts messageRes first.
         */
        fun showError(
            messageRes: Int = R.string.error_general,
            titleRes: Int = R.string.global_error,
            dialogAction: (Boolean) -> Unit = {}
        ) =
            DisplayDialog(
                MessageResource(messageRes),
                titleResource = MessageResource(titleRes),
                showCancel = false,
                dialogAction = dialogAction
            )

        /**
         * The name parameter has no default, so callers must pass it by name or in position after
         * the two resources; it becomes the single format argument of the title resource.
         */
        fun showConfirmation(
            titleRes: Int = R.string.global_placeholder,
            messageRes: Int = R.string.connect_confirmationBody,
            name: String,
            dialogAction: (Boolean) -> Unit = {}
        ) =
            DisplayDialog(
                MessageResource(messageRes),
                titleResource = MessageResource(titleRes, arrayOf(name)),
                confirmTextId = MessageResource(R.string.global_confirm),
                cancelTextId = MessageResource(R.string.global_cancel),
                showCancel = true,
                dialogAction = dialogAction
            )
    }

}
