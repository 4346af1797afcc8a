/*
 * Sends one contact request as background work and maps the outcome to a WorkManager result.
 * createWork reads the id from the worker's input data, calls the contact service and converts its
 * result through ResultMapper. Network and timeout failures ask WorkManager to retry, and any
 * other failure ends the work.
 */
package com.google.cloud.next.ui.connect.scancode

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.NetworkError
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.TimeoutError
import com.google.cloud.next.di.ChildWorkerFactory
import io.reactivex.Single
import io.reactivex.functions.Function
import timber.log.Timber

class ContactRequestWorker(
    applicationContext: Context,
    parameters: WorkerParameters,
    private val contactRepository: ContactService
) : RxWorker(applicationContext, parameters) {

    override fun createWork(): Single<ListenableWorker.Result> {
        // The id input is required: if it is absent, the !! throws before any request is made.
        val result: Single<com.google.cloud.next.result.Result<Unit>> =
            contactRepository.sendContactRequest(inputData.getString("id")!!, false)
        return result.map(ResultMapper)
    }

    interface ContactWorkerFactory : ChildWorkerFactory

    private object ResultMapper :
        Function<com.google.cloud.next.result.Result<Unit>, ListenableWorker.Result> {
        /**
         * The when is used as an expression with no else branch, so Success and Failure are the
         * only Result cases it accepts.
         */
        override fun apply(t: com.google.cloud.next.result.Result<Unit>): ListenableWorker.Result = when (t) {
                is Success -> {
                    Timber.d("Contact request sent successfully.")
                    ListenableWorker.Result.success()
                }
                is Failure -> {
                    // Network and timeout errors are handled apart from all other errors
                    when (t.nextError) {
                        is NetworkError, is TimeoutError -> {
                            ListenableWorker.Result.retry()
                        }
                        else -> ListenableWorker.Result.failure()
                    }
                }
        }
    }

}
