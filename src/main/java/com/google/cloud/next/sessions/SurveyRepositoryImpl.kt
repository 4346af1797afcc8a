/*
 * Serves surveys from one Firestore stream of all surveys, filtered by id for each request, and
 * submits responses through the contact API client. Submission wraps the client's stream in a
 * Single that resolves with the client's Result.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.contact.ContactService
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.result.Result
import com.google.cloud.next.util.applyIOSchedulers
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

class SurveyRepositoryImpl @Inject constructor(
    firestoreDatasource: SessionApi,
    private val apiClient: ContactService
) : SurveyRepository {

    /**
     * Created once per repository instance, and every fetchSurvey call maps this same Flowable
     * instead of calling fetchSurveys again.
     */
    private val surveys: Flowable<Result<List<Survey>>> = firestoreDatasource.fetchSurveys()

    override fun fetchSurvey(surveyId: String): Flowable<Result<Survey?>> {
        return surveys.map(SurveyByIdMapper(surveyId))
    }

    override fun submitSurvey(
        surveyId: String,
        sessionTimeId: String,
        surveyResponse: Map<String, String>
    ): Single<Result<Unit>> {

        return Single.create { emitter ->
            try {
                // Skips the submission entirely if the subscriber disposed before this block ran.
                if (!emitter.isDisposed) {
                    apiClient.submitUserSurveyResponse(
                        surveyId,
                        sessionTimeId,
                        surveyResponse
                    )
                        .applyIOSchedulers()
                        .subscribe(SubmitResultConsumer(emitter))
                }
            } catch (exception: Exception) {
                // Catches exceptions thrown synchronously while building or subscribing to the
                // client call.
                emitter.onError(exception)
            }
        }
    }
}
