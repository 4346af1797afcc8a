/*
 * Shows a schedule conflict alert built from a serialized ScheduleConflictAlertData and reports
 * which button was pressed. newInstance stores the data in the arguments, onCreate restores it,
 * and onCreateDialog builds the buttons and message from it. Each press emits the choice paired
 * with the data's confirmAction, leaving it to the subscriber whether to run that action.
 */
package com.google.cloud.next.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.cloud.next.R
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.util.toFlowableLatest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject

class ScheduleConflictDialogFragment : DialogFragment() {

    /**
     * The BehaviorSubject keeps the latest pair, so a subscriber that attaches after a click still
     * receives it.
     */
    private val resultObservable = BehaviorSubject.create<Pair<Boolean, () -> Unit>>()
    val result: Flowable<Pair<Boolean, () -> Unit>> = resultObservable.toFlowableLatest()

    lateinit var data: ScheduleConflictAlertData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before onCreateDialog, so data is set by the time the dialog is built.
        data = arguments?.getSerializable(DATA_KEY) as ScheduleConflictAlertData
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AppTheme_Dialog)

        val dialog = builder
                .setTitle(data.titleStringRes)
                .setMessage(buildMessage())

        dialog.setPositiveButton(data.confirmButtonTitleStringRes, { _, _ ->
            resultObservable.onNext(true to data.confirmAction)
        })

        // The cancel button appears only when the data supplies a title for it.
        data.cancelButtonTitleStringRes?.let { text ->
            builder.setNegativeButton(text, { _, _ ->
                resultObservable.onNext(false to data.confirmAction)
            })
        }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * With start text A, sessions X and Y, and end text B, the result is "A\n\n• X\n\n• Y\n\nB".
     * Each session becomes a bullet line preceded by a newline, and the end text is added only
     * when present.
     */
    private fun buildMessage(): String = with(StringBuilder(getString(data.startTextStringRes))) {
        append("\n")
        data.conflictingSessions.forEach {
            append("\n")
            append("\u2022 ")
            append(it.name)
            append("\n")
        }
        data.endTextStringRes?.let {
            append("\n")
            append(getString(it))
        }
        toString()
    }

    companion object Factory {
        private const val DATA_KEY = "conflict_data"
        fun newInstance(data: ScheduleConflictAlertData): ScheduleConflictDialogFragment = ScheduleConflictDialogFragment()
                .apply {
                    arguments = androidx.core.os.bundleOf(DATA_KEY to data)
                }
    }
}
