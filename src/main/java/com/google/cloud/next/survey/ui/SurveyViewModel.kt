/*
 * Defines the contract between the survey screen and its view model. The screen calls loadSession,
 * then answerQuestion on each change, then submitSurvey, while observing the question list, submit
 * state, submission and error-message ids.
 */
package com.google.cloud.next.survey.ui

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.schedule.adapter.SurveyAdapter
import com.google.cloud.next.sessions.SurveyQuestion

interface SurveyViewModel: AppBarAwareViewModel {
  val questions: LiveData<List<SurveyAdapter.SurveyItem>>
  val errorMessageId: SingleEventLiveData<Int>
  fun submitSurvey()
  fun answerQuestion(question: SurveyQuestion, response: String)
  fun loadSession(sessionId: String)
  val isSubmitEnabled: LiveData<Boolean>
  val submitted: SingleEventLiveData<Boolean>
}
