/*
 * Hosts the survey screen for one session. onCreate reads a session key from the arguments and
 * asks the view model to load it. onViewCreated wires up the submit button, the progress overlay
 * and the question list. onViewReady then observes the view model's questions, submit state,
 * submission and error streams. The adapter reports each answer change back through
 * questionAnswerUpdated, and the view model decides from those answers when submit is enabled.
 */
package com.google.cloud.next.survey.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.schedule.adapter.SurveyAdapter
import com.google.cloud.next.sessions.SurveyQuestion
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.consumeAllTouchEvents
import com.google.cloud.next.util.disableChangeAnimations
import com.google.cloud.next.util.setPresent

class SurveyFragment: AppBarFragment() {
  private lateinit var surveyViewModel: SurveyViewModel
  override val screenViewModel get() = surveyViewModel

  /**
   * Held as a field, so the same adapter is reattached whenever the view is recreated. The method
   * reference forwards every answer the user changes to the view model.
   */
  private val adapter = SurveyAdapter(::questionAnswerUpdated)

  override val layoutId = R.layout.fragment_survey

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    surveyViewModel = ViewModelProviders.of(this, viewModelFactory).get(SurveyViewModelImpl::class.java)

    // A non-blank session_id wins, and session_time_id is only a fallback. If both are missing or
    // blank, loadSession is never called, so neither questions nor an error message appear.
    val sessionId = arguments?.getString("session_id") ?: ""
    if (sessionId.isNotBlank()) {
      surveyViewModel.loadSession(sessionId)
    } else {
      val sessionTimeId = arguments?.getString("session_time_id") ?: ""
      if (sessionTimeId.isNotBlank()) {
        surveyViewModel.loadSession(sessionTimeId)
      }

    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<Button>(ViewIds.submit_survey).setOnClickListener { submitSurvey() }
    val progressOverlayContainer = requireView().findViewById<FrameLayout>(ViewIds.progress_overlay)
    // The overlay absorbs touches, so while it is shown the list and submit button underneath
    // cannot be used.
    progressOverlayContainer.consumeAllTouchEvents()

    val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.survey_questions)
    recyclerView.layoutManager = LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(ViewIds.survey_questions).disableChangeAnimations()
    requireView().findViewById<RecyclerView>(ViewIds.survey_questions).adapter = adapter
  }

  override fun onViewReady() {
    super.onViewReady()
    // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
    // registered again for a new view.
    surveyViewModel.questions.observe(viewLifecycleOwner, Observer { items -> showQuestions(items)})
    surveyViewModel.isSubmitEnabled.observe(viewLifecycleOwner, Observer { enabled ->
      run {
        requireView().findViewById<Button>(ViewIds.submit_survey).isEnabled = enabled
      }
    })
    // Any submitted event, true or false, closes the screen. If navigator is null, nothing
    // happens.
    surveyViewModel.submitted.observe(viewLifecycleOwner, Observer {
      navigator?.navigateUp() })
    // A null message id is ignored, so only real ids change the screen.
    surveyViewModel.errorMessageId.observe(viewLifecycleOwner, Observer { messageId ->
        run {
          messageId?.let { showUnavailableMessage(it) }
        }
    })
  }

  override fun refreshData() {
    val progressOverlayContainer = requireView().findViewById<FrameLayout>(ViewIds.progress_overlay)
    // The subscription goes into disposables. Each emitted true shows the overlay and each false
    // hides it.
    disposables.addAll(
      surveyViewModel.visibility.applyCommonSchedulers().subscribe { present ->
        progressOverlayContainer.setPresent(present)
      })
  }

  private fun submitSurvey() {
    surveyViewModel.submitSurvey()
  }

  private fun questionAnswerUpdated(question: SurveyQuestion, answer: String) {
    surveyViewModel.answerQuestion(question, answer)
  }

  private fun showQuestions(surveyItems: List<SurveyAdapter.SurveyItem>) {
    // A new question list hides any unavailable message shown earlier.
    requireView().findViewById<TextView>(ViewIds.survey_unavailable_message).setPresent(false)
    adapter.submitList(surveyItems)
  }

  /**
   * Shows the message and hides submit, but leaves any list already shown in place.
   */
  private fun showUnavailableMessage(messageId: Int) {
    requireView().findViewById<TextView>(ViewIds.survey_unavailable_message).setText(getString(messageId))
    requireView().findViewById<TextView>(ViewIds.survey_unavailable_message).setPresent(true)
    requireView().findViewById<Button>(ViewIds.submit_survey).setPresent(false)
  }

  companion object {
    /**
     * The arguments are expected to carry "session_id" or "session_time_id" as strings, which
     * onCreate reads.
     */
    fun newInstance(args: Bundle?): SurveyFragment {
      val fragment = SurveyFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
