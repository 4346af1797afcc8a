/*
 * Declares survey access: a stream with one survey looked up by id, and a one-shot submission of
 * string responses for a session time.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import io.reactivex.Flowable
import io.reactivex.Single

interface SurveyRepository {

    fun fetchSurvey(surveyId: String): Flowable<Result<Survey?>>
    fun submitSurvey(surveyId: String, sessionTimeId: String, surveyResponse: Map<String, String>): Single<Result<Unit>>
}
