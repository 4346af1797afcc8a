/*
 * Shows a confirm/cancel alert whose texts come from MessageResource arguments and reports the
 * user's choice as one boolean. newInstance packs the resources and the cancel flag into the
 * fragment arguments, and onCreateDialog reads them back to build the Material dialog. The
 * positive button pushes true into a single PublishSubject, while the negative button and any
 * dismissal push false. confirmResult passes on only the first value, so a caller should subscribe
 * before the dialog can be answered.
 */
package com.google.cloud.next.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.util.getFragmentMessage
import com.google.cloud.next.util.toFlowableLatest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.Maybe
import io.reactivex.subjects.PublishSubject

class ConfirmDialogFragment : DialogFragment() {
    /**
     * A PublishSubject does not replay, so values pushed before confirmResult is subscribed are
     * lost.
     */
    private val _onConfirmAction = PublishSubject.create<Boolean>()
    /**
     * firstElement completes after one value, so a button click followed by the dismissal's false
     * yields only the click's value.
     */
    val confirmResult: Maybe<Boolean> = _onConfirmAction.toFlowableLatest()
            .firstElement()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AppTheme_Dialog)
        // Each cast to a non-null type throws if the bundle or the key is missing, so the fragment
        // must be created through newInstance.
        val dialogTitle = arguments?.getParcelable<MessageResource>(MESSAGE_TITLE_KEY) as MessageResource
        val messageId = arguments?.getParcelable<MessageResource>(MESSAGE_ID_KEY) as MessageResource
        val confirmTextId = arguments?.getParcelable<MessageResource>(CONFIRM_TEXT_ID_KEY) as MessageResource
        val cancelTextId = arguments?.getParcelable<MessageResource>(CANCEL_TEXT_ID_KEY) as MessageResource
        // Defaults to true both when the key is absent and when there are no arguments at all.
        val showCancel = arguments?.getBoolean(SHOW_CANCEL_KEY, true) ?: true

        timber.log.Timber.d("onCreateDialog: $dialogTitle")
        // A negative message id means there is nothing to show. The fragment dismisses itself but
        // still returns an empty dialog, because onCreateDialog must return one.
        if (messageId.msgResId < 0) {
            dismiss()
        } else {
            // A title id of zero or below leaves the dialog untitled.
            if (dialogTitle.msgResId > 0) {
                builder.setTitle(getFragmentMessage(dialogTitle))
            }
            builder
                    .setMessage(getFragmentMessage(messageId))
                    .setPositiveButton(getFragmentMessage(confirmTextId)) { _, _ ->
                        _onConfirmAction.onNext(true)
                    }
            if (showCancel) {
                builder.setNegativeButton(getFragmentMessage(cancelTextId)) { _, _ ->
                    _onConfirmAction.onNext(false)
                }
            }
        }
        return builder.create()
    }

    /**
     * Default dismiss implementation for [onDismiss]. It sends a 'false' value to the result subject.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        _onConfirmAction.onNext(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        private const val MESSAGE_TITLE_KEY = "message_title"
        private const val MESSAGE_ID_KEY = "message_id"
        private const val CONFIRM_TEXT_ID_KEY = "confirm_text_id"
        private const val CANCEL_TEXT_ID_KEY = "cancel_text_id"
        private const val SHOW_CANCEL_KEY = "show_cancel"

        /**
         * Every parameter has a default, so callers pass only what differs. For example,
         * newInstance(messageId = m) shows m with OK and Cancel buttons.
         */
        fun newInstance(
                dialogTitle: MessageResource = MessageResource(),
                messageId: MessageResource = MessageResource(),
                confirmTextId: MessageResource = MessageResource(msgResId = R.string.global_ok),
                cancelTextId: MessageResource = MessageResource(msgResId = R.string.global_cancel),
                showCancel: Boolean = true
        ): ConfirmDialogFragment {
            return ConfirmDialogFragment().apply {
                arguments = androidx.core.os.bundleOf(
                        MESSAGE_TITLE_KEY to dialogTitle,
                        MESSAGE_ID_KEY to messageId,
                        CONFIRM_TEXT_ID_KEY to confirmTextId,
                        CANCEL_TEXT_ID_KEY to cancelTextId,
                        SHOW_CANCEL_KEY to showCancel)
            }
        }

        /**
         * showCancel keeps its default of true, so the login prompt always offers a cancel button.
         */
        fun newLoginRequiredInstance(): ConfirmDialogFragment {
            return newInstance(
                    MessageResource(msgResId = R.string.global_loginToAccessAlert_title),
                    MessageResource(msgResId = R.string.global_loginToAccessAlert_body),
                    MessageResource(msgResId = R.string.global_loginToAccessAlert_positiveButton),
                    MessageResource(msgResId = R.string.global_cancel)
            )

        }
    }
}
