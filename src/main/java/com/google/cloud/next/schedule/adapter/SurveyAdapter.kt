/*
 * Renders a survey as a RecyclerView list of a title row plus rating, checkbox, multiple-choice
 * and free-text question rows, and reports each answer the user gives through the one callback
 * passed to the adapter. getItemViewType maps each sealed SurveyItem subtype to a VIEW_TYPE_
 * constant, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * the holder back by the same item type, so these three mappings must stay in step. Each question
 * holder gets the callback at creation and calls it with the question and its answer as a string.
 * Because holders are recycled, each bind detaches or replaces the listener from the previous bind
 * before or while writing the new state into its views.
 */
package com.google.cloud.next.schedule.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.sessions.SurveyQuestion
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.util.setStringifiedHtml
import kotlin.math.ceil

/**
 * questionAnswerUpdatedAction is shared by all question holders; it receives the edited
 * SurveyQuestion and the new answer string, such as a star count, a checkbox value, a choice value
 * or the typed text.
 */
class SurveyAdapter(private val questionAnswerUpdatedAction: (SurveyQuestion, String) -> Unit) : BaseDiffAdapter<SurveyAdapter.SurveyItem, RecyclerView.ViewHolder>(
    SurveyItemDiffCallback()) {

  /**
   * These values are returned by getItemViewType and matched in onCreateViewHolder; they only need
   * to be distinct.
   */
  companion object {
    const val VIEW_TYPE_TITLE = 0
    const val VIEW_TYPE_RATING = 1
    const val VIEW_TYPE_FEEDBACK = 2
    const val VIEW_TYPE_CHECKBOX = 3
    const val VIEW_TYPE_MULTIPLE_CHOICE = 4
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    // Any value other than the VIEW_TYPE_ constants returned by getItemViewType throws.
    return if (viewType == VIEW_TYPE_TITLE) {
      val itemView = inflater.inflate(R.layout.list_item_survey_title, parent, false)
      TitleViewHolder(itemView)
    } else if (viewType == VIEW_TYPE_RATING) {
      val itemView = inflater.inflate(R.layout.list_item_survey_rating, parent, false)
      RatingViewHolder(itemView, questionAnswerUpdatedAction)
    } else if (viewType == VIEW_TYPE_FEEDBACK) {
      val itemView = inflater.inflate(R.layout.list_item_survey_comment, parent, false)
      FeedbackViewHolder(itemView, questionAnswerUpdatedAction)
    } else if (viewType == VIEW_TYPE_CHECKBOX) {
      val itemView = inflater.inflate(R.layout.list_item_survey_checkbox, parent, false)
      CheckboxViewHolder(itemView, questionAnswerUpdatedAction)
    } else if (viewType == VIEW_TYPE_MULTIPLE_CHOICE) {
      val itemView = inflater.inflate(R.layout.list_item_survey_multiple_choice, parent, false)
      MultipleChoiceViewHolder(itemView, questionAnswerUpdatedAction)
    } else {
      throw RuntimeException("Valid viewtype must be specified")
    }
  }

  /**
   * The when is exhaustive over the sealed hierarchy, so a new SurveyItem subtype does not compile
   * here until it is given a view type.
   */
  override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
    is SurveyItem.Title -> VIEW_TYPE_TITLE
    is SurveyItem.QuestionItem.Rating -> VIEW_TYPE_RATING
    is SurveyItem.QuestionItem.Checkbox -> VIEW_TYPE_CHECKBOX
    is SurveyItem.QuestionItem.MultipleChoice -> VIEW_TYPE_MULTIPLE_CHOICE
    is SurveyItem.QuestionItem.AdditionalFeedback -> VIEW_TYPE_FEEDBACK
  }

  /**
   * The casts rely on getItemViewType having chosen the holder for this same item type; a
   * mismatched mapping throws ClassCastException here.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (val item = getItem(position)) {
      is SurveyItem.Title -> (holder as TitleViewHolder).bind(item)
      is SurveyItem.QuestionItem.Rating -> (holder as RatingViewHolder).bind(item)
      is SurveyItem.QuestionItem.Checkbox -> (holder as CheckboxViewHolder).bind(item)
      is SurveyItem.QuestionItem.MultipleChoice -> (holder as MultipleChoiceViewHolder).bind(
          item)
      is SurveyItem.QuestionItem.AdditionalFeedback -> (holder as FeedbackViewHolder).bind(item)
    }
  }

  sealed class SurveyItem {
    data class Title(val name: String = "") : SurveyItem()

    /**
     * The base class does not store the userResponse parameter; each subclass keeps its own
     * userResponse property, so code holding only a QuestionItem can read the question but not the
     * answer.
     */
    sealed class QuestionItem(open val surveyQuestion: SurveyQuestion, userResponse: String) :
        SurveyItem() {
      data class MultipleChoice(
          override val surveyQuestion: SurveyQuestion,
          val userResponse: String
      ) : QuestionItem(surveyQuestion, userResponse)

      data class Checkbox(
          override val surveyQuestion: SurveyQuestion,
          val userResponse: String
      ) : QuestionItem(surveyQuestion, userResponse)

      data class Rating(override val surveyQuestion: SurveyQuestion, val userResponse: String) :
          QuestionItem(surveyQuestion, userResponse)

      data class AdditionalFeedback(override val surveyQuestion: SurveyQuestion, val userResponse: String) :
          QuestionItem(surveyQuestion, userResponse)
    }
  }


  /**
   * Titles rely on the data class equals; questions are matched by their question ids.
   */
  class SurveyItemDiffCallback : DiffUtil.ItemCallback<SurveyItem>() {
    /**
     * Titles match only when equal in every field; questions match when their question ids match,
     * so a question whose userResponse changed is treated as the same item.
     */
    override fun areItemsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean {
      when (oldItem) {
        is SurveyItem.Title -> {
          if (newItem !is SurveyItem.Title) return false
          return oldItem == newItem
        }
        is SurveyItem.QuestionItem -> {
          if (newItem !is SurveyItem.QuestionItem) return false
          return oldItem.surveyQuestion.id == newItem.surveyQuestion.id
        }
      }
    }

    override fun areContentsTheSame(
        oldItem: SurveyItem,
        newItem: SurveyItem
    ): Boolean {
      // Questions compare by id here as well, so a change to userResponse alone does not make
      // DiffUtil rebind the row.
      when (oldItem) {
        is SurveyItem.Title -> {
          if (newItem !is SurveyItem.Title) return false
          return oldItem.name == newItem.name
        }
        is SurveyItem.QuestionItem -> {
          if (newItem !is SurveyItem.QuestionItem) return false
          return oldItem.surveyQuestion.id == newItem.surveyQuestion.id
        }
      }
    }
  }

  class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(ViewIds.tv_survey_title)

    fun bind(title: SurveyItem.Title) {
      titleView.setStringifiedHtml(title.name)
    }
  }

  class RatingViewHolder(itemView: View,
                         private val questionUpdatedAction: (SurveyQuestion, String) -> Unit) :
      RecyclerView.ViewHolder(itemView) {
    private val label: TextView = itemView.findViewById(ViewIds.tv_survey_rating_text)
    private val ratingBar: RatingBar = itemView.findViewById(ViewIds.survey_rating_bar)

    fun bind(question: SurveyItem.QuestionItem.Rating) {
      label.text = question.surveyQuestion.label
      // An empty response shows zero stars; any other response must parse as a Float, so "4" shows
      // four stars.
      ratingBar.rating = if (question.userResponse.isEmpty()) {
        0.0f
      } else {
        question.userResponse.toFloat()
      }
      // Assigning a listener replaces the previous bind's one, so a recycled holder reports only
      // for the question it was last bound to; the rating assignment above ran under the old
      // listener but with fromUser false, so it sent nothing.
      ratingBar.onRatingBarChangeListener =
          RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            timber.log.Timber.d("Rating changed to $rating")
            // Only touch changes are reported; setting the rating in code passes fromUser false,
            // which also keeps the assignment below from re-entering this block.
            if (fromUser) {
              // Round user ratings up to whole stars, with at least one star
              var newRating = ceil(rating)
              // A drag to 2.5 becomes 3 and a drag to 0 becomes 1, so zero stars is never sent.
              if (newRating < 1) {
                newRating = 1.0f
              }
              ratingBar.rating = newRating
              // The plural form is chosen by the whole-star count, which is also the first format
              // argument; 5 is passed as the second.
              ratingBar.contentDescription =
                  itemView.context.resources.getQuantityString(R.plurals.sessions_feedback_starRating_rated_vo,
                      newRating.toInt(),
                      newRating.toInt(), 5);
              // The answer is the whole-star count in decimal, for example "3".
              questionUpdatedAction(question.surveyQuestion, newRating.toInt().toString())
            }
          }
    }
  }

  class CheckboxViewHolder(itemView: View,
                           private val questionUpdatedAction: (SurveyQuestion, String) -> Unit) :
      RecyclerView.ViewHolder(itemView) {
    private val label: TextView = itemView.findViewById(ViewIds.tv_survey_checkbox_text)
    private val checkBox: CheckBox = itemView.findViewById(ViewIds.cb_survey_checkbox)

    fun bind(question: SurveyItem.QuestionItem.Checkbox) {
      label.text = question.surveyQuestion.label
      // Removing the listener first keeps the isChecked assignment below from reporting under the
      // question this recycled holder showed before.
      checkBox.setOnCheckedChangeListener(null)
      checkBox.isChecked = if (question.userResponse.isEmpty()) {
        false
      } else {
        // A non-empty response is turned into a checked state by the SurveyQuestion; an empty one
        // means unchecked.
        question.surveyQuestion.getBooleanFromValue(question.userResponse)
      }
      checkBox.text = question.surveyQuestion.yesLabel
      // The lambda captures this bind's question and reports the value the SurveyQuestion produces
      // for the new checked state.
      checkBox.setOnCheckedChangeListener { _, isChecked ->
        questionUpdatedAction(question.surveyQuestion, question.surveyQuestion.getCheckboxValueFromBoolean(isChecked))
      }
    }
  }

  class MultipleChoiceViewHolder(itemView: View,
                                 private val questionUpdatedAction: (SurveyQuestion, String) -> Unit) :
      RecyclerView.ViewHolder(itemView) {
    private val label: TextView = itemView.findViewById(ViewIds.tv_survey_multiple_choice_text)
    private val radioGroup: RadioGroup = itemView.findViewById(ViewIds.radio_button_group)
    /**
     * Holds the options built for the current bind; each bind replaces the list.
     */
    private var choices: List<MultipleChoiceOption> = listOf()

    fun bind(question: SurveyItem.QuestionItem.MultipleChoice) {
      // The listener is dropped before old buttons are removed and new ones checked, so rebuilding
      // the group reports nothing.
      radioGroup.setOnCheckedChangeListener(null)
      radioGroup.removeAllViews()
      // Options are built from the question with userResponse passed in, and each option's checked
      // flag decides which button starts selected.
      choices = question.surveyQuestion.getMultipleChoiceOptions(question.userResponse)
      label.text = question.surveyQuestion.label
      for (choice in choices) {
        // One button per option is created in list order with no id set here; RadioGroup gives it
        // a generated id when added, and that id is what checkedId later refers to.
        val radioButton = RadioButton(itemView.context)
        radioButton.setPadding(8, 8, 8, 8);
        radioButton.text = choice.label
        // The tag carries the option so the change listener can map the checked button back to its
        // value.
        radioButton.tag = choice
        radioGroup.addView(radioButton)
        // Checking after addView lets the RadioGroup track this button as its checked one.
        radioButton.isChecked = choice.checked
      }
      radioGroup.setOnCheckedChangeListener { group, checkedId ->
        val selectedButton = group.findViewById<RadioButton>(checkedId)
        // A button without a MultipleChoiceOption tag yields an empty answer instead of a cast
        // failure.
        val selectedOption = (selectedButton.tag) as? MultipleChoiceOption
        questionUpdatedAction(question.surveyQuestion, selectedOption?.value ?: "")
      }
    }
  }

  class FeedbackViewHolder(itemView: View,
                           private val questionUpdatedAction: (SurveyQuestion, String) -> Unit) :
      RecyclerView.ViewHolder(itemView) {
    private val input: EditText = itemView.findViewById(ViewIds.additional_feedback)
    private val indicator: TextView = itemView.findViewById(ViewIds.text_input_indicator)
    private var textWatcher: TextWatcher? = null

    fun bind(additionalFeedback: SurveyItem.QuestionItem.AdditionalFeedback) {
      // The counter starts from the configured maximum read from resources.
      indicator.setText(
          input.resources.getString(R.string.survey_characterCounter_text,
              input.resources.getInteger(R.integer.max_additional_feedback_characters)))
      // The previous bind's watcher is removed before setText; otherwise loading this response
      // would report it under the question the holder showed before.
      textWatcher?.let { input.removeTextChangedListener(it) }
      input.setText(additionalFeedback.userResponse)
      val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
          // Remaining characters are the maximum minus the current length; if the maximum were 500
          // and 120 characters were typed, the counter would show 380.
          val count: Int =
              input.resources.getInteger(R.integer.max_additional_feedback_characters) - s.toString().length
          indicator.setText(input.resources.getString(R.string.survey_characterCounter_text,
              count))
          // Every edit sends the full current text as the answer.
          questionUpdatedAction(additionalFeedback.surveyQuestion, s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      }
      // The watcher is kept so the next bind can remove it.
      textWatcher = watcher
      input.addTextChangedListener(watcher)
    }
  }
}
