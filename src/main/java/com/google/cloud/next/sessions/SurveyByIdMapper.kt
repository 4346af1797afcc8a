/*
 * Narrows each emitted survey list result to the one survey whose id equals the given id, for use
 * as an RxJava mapping function.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import io.reactivex.functions.Function

class SurveyByIdMapper constructor(
    private val surveyId: String
) : Function<Result<List<Survey>>, Result<Survey?>> {
    override fun apply(listResult: Result<List<Survey>>): Result<Survey?> {
        return listResult.mapSuccess {
            // A null list gives null, but a non-null list with no matching id makes first throw.
            it?.first { survey -> survey.id == surveyId }
        }
    }
}
