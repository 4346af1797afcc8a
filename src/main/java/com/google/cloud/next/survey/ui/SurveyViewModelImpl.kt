/*
 * Loads and submits a session survey. loadSession resolves the session through its time id, loads
 * the user's session data and rejects sessions with no survey or a completed one. Otherwise it
 * fetches the survey, records its required question ids and publishes adapter items. Answers build
 * up in a map keyed by question id. That map is combined with the required ids to drive
 * submitEnabled. submitSurvey sends the current map and either emits submitted or shows an error
 * dialog. Each operation clears alerts first and dismisses them when it finishes.
 */
package com.google.cloud.next.survey.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.schedule.adapter.SurveyAdapter
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.sessions.Survey
import com.google.cloud.next.sessions.SurveyQuestion
import com.google.cloud.next.sessions.SurveyRepository
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class SurveyViewModelImpl @Inject constructor(
  override val viewModel : AlertViewModel,
  private val surveyRepository: SurveyRepository,
  private val scheduleRepository: SessionApi,
  private val sessionRepository: SessionRepository,
  private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), SurveyViewModel {

  /**
   * Set once user session data arrives. It is used only to tag the analytics event after a
   * successful submit, and stays null if loading never succeeded, in which case no event is sent.
   */
  private var currentSession: UserSessionData? = null
  override val menu = MutableLiveData<Int>(R.menu.empty)
  override val title = MutableLiveData(R.string.survey_title)

  private val submitting = SingleEventLiveData<Boolean>()
  override val submitted: SingleEventLiveData<Boolean> get() = submitting

  private val submitEnabled = MutableLiveData(false)
  override val isSubmitEnabled: LiveData<Boolean> get() = submitEnabled

  private val _questions = MutableLiveData<List<SurveyAdapter.SurveyItem>>()
  override val questions: LiveData<List<SurveyAdapter.SurveyItem>> get() = _questions

  private val errorMessage = SingleEventLiveData<Int>()
  override val errorMessageId: SingleEventLiveData<Int> get() = errorMessage

  /**
   * Starts as an empty map, so combineLatest has a first value before any answer is given.
   */
  private val answersSubject = BehaviorSubject.createDefault<Map<String, String>>(emptyMap())
  private val answers: Flowable<Map<String, String>> = answersSubject.toFlowableLatest()

  private val requiredSubject = BehaviorSubject.createDefault<List<String>>(emptyList())
  private val requiredQuestions: Flowable<List<String>> = requiredSubject.toFlowableLatest()

  private var sessionId = ""
  /**
   * Both stay empty until the survey fetch succeeds, and are sent as-is by submitSurvey.
   */
  private var surveyId = ""

  override fun submitSurvey() {
    resetAlerts()
    // Submits a snapshot of the answers as they stand at the moment of the tap.
    surveyRepository.submitSurvey(sessionId, surveyId, answersSubject.value ?: emptyMap())
      .applyCommonSchedulers()
      .subscribe { result ->
        when (result) {
          is Success -> {
            // postValue can be called from any thread, unlike setting value directly.
            submitting.postValue(true)
            currentSession?.let {
              analyticsManager.trackEvent(
                AnalyticsTracker.SessionRatingSubmittedEvent(AnalyticsTracker.SessionEventData(it))
              )
            }
          }
          is Failure -> {
            showAlert(DisplayDialog.showError(R.string.error_api_session_submitSurvey))
          }
        }
        // Runs after either outcome, so the alert started by resetAlerts is always closed.
        dismissAlerts()
      }.addTo(disposables)
  }

  override fun answerQuestion(question: SurveyQuestion, response: String) {
    // Adding a pair replaces any earlier answer to the same question. For example, {q1:"3"} plus
    // (q1 to "5") gives {q1:"5"}.
    answersSubject.onNext((answersSubject.value ?: emptyMap()) + (question.id to response))
  }

  override fun loadSession(sessionId: String) {
    resetAlerts()
    // An empty id reports the deep-link error at once, without any fetch.
    if (sessionId.isEmpty()) {
      errorMessage.value = R.string.error_unableToDeeplinkToSurvey
      dismissAlerts()
      return
    }
    // A session-survey link names the session by its time id, as Navigator.handleLink reads it.
    sessionRepository.fetchSessionByTimeId(sessionId).filter { it is Success }.firstElement()
      .flatMapPublisher { scheduleRepository.fetchUserSessionDataForId((it as Success).value?.id ?: sessionId) }
      .getSuccessfulNonNullValue()
      .applyCommonSchedulers()
      .subscribe {
        currentSession = it
        val session = it.session
        val sessionSurveyId = session.surveyId
        // Only a Scheduled status carries surveyCompleted. Any other status counts as not
        // completed.
        val surveyCompleted = (it.status as? ScheduleStatus.Scheduled)?.surveyCompleted ?: false
        // A missing survey id is checked before completion, so it takes precedence in the error
        // shown.
        when {
          sessionSurveyId.isEmpty() -> {
            dismissAlerts()
            errorMessage.value = R.string.error_unableToDeeplinkToSurvey
          }
          surveyCompleted -> {
            dismissAlerts()
            errorMessage.value = R.string.error_unableToDeeplinkToSurvey_alreadyCompleted
          }
          else -> surveyRepository.fetchSurvey(sessionSurveyId)
            .getSuccessfulNonNullValue()
            .applyCommonSchedulers()
            .subscribe { survey ->
              surveyId = session.timeId
              this.sessionId = session.surveyId
              // Publishing the required ids re-runs the submit check below against this survey.
              requiredSubject.onNext(survey!!.questions.asSequence().filter { it.required }.map { it.id }.toList())
              // Items are prefilled from answers already in the map, so earlier responses survive
              // a rebuild.
              _questions.value = buildItems(survey, session, answersSubject.value ?: emptyMap())
              dismissAlerts()
            }
        }
    }.addTo(disposables)

    // Re-evaluated whenever either stream emits. For example, answers for {q1, q2} against
    // required [q1, q3] gives false, and answering q3 turns it true.
    Flowables.combineLatest(
      answers,
      requiredQuestions
    )
      .applyIOSchedulers()
      .subscribe { (answers, requiredQuestions) -> submitEnabled.postValue(answers.keys.containsAll(requiredQuestions)) }
      .addTo(disposables)
  }

  /**
   * Puts a title item first, then one item per question in survey order. The flags are checked in
   * priority order: open-ended, then checkbox, then rating, with multiple choice as the fallback,
   * so a question flagged as both checkbox and rating becomes a Checkbox. Unanswered questions get
   * an empty string.
   */
  private fun buildItems(survey: Survey, session: SessionDetailData, ratings: Map<String, String>): List<SurveyAdapter.SurveyItem> {
    val list: MutableList<SurveyAdapter.SurveyItem> = ArrayList()
    list.add(SurveyAdapter.SurveyItem.Title(session.name))
    survey.questions.map { question ->
      when {
        question.isOpenEndedQuestion -> SurveyAdapter.SurveyItem.QuestionItem.AdditionalFeedback(question, ratings[question.id] ?: "")
        question.isCheckbox -> SurveyAdapter.SurveyItem.QuestionItem.Checkbox(question, ratings[question.id] ?: "")
        question.isRating -> SurveyAdapter.SurveyItem.QuestionItem.Rating(question, ratings[question.id] ?: "")
        else -> SurveyAdapter.SurveyItem.QuestionItem.MultipleChoice(question, ratings[question.id] ?: "")
      }
    }.map {
      list.add(it)
    }
    return list
  }
}
