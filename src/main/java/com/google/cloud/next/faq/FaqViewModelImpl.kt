/*
 * Loads one FAQ entry from the repository for the detail screen and publishes its question and
 * answer as LiveData, alongside a fixed app-bar title and menu. Each loadFaqItem call starts its
 * own subscription, kept in disposables, and a successful result sets both values.
 */
package com.google.cloud.next.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import io.reactivex.Maybe
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class FaqViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val contentRepository: ExperienceRepository
) : BaseViewModel(), FaqViewModel {

    override val title: LiveData<Int> = MutableLiveData(R.string.faq_title)
    override val menu: LiveData<Int> = MutableLiveData(R.menu.menu_faq)
    override val answer: MutableLiveData<String> = MutableLiveData()
    /**
     * question is exposed read-only through this private backing field, while answer is exposed as
     * MutableLiveData itself.
     */
    private val questionData: MutableLiveData<String> = MutableLiveData()
    override val question: LiveData<String>
        get() = questionData
    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    /**
     * A new call does not cancel earlier subscriptions, so if loads overlap, the last result to
     * arrive sets the values.
     */
    override fun loadFaqItem(faqId: String) {
        contentRepository.fetchFaqItem(faqId)
            .flatMapMaybe { result -> Maybe.fromCallable<FaqItemData> {
                when (result) {
                    is Success -> result.value
                    is Failure -> {
                        // On failure an error dialog is shown and nothing is emitted, so question
                        // and answer keep their earlier values.
                        showAlert(DisplayDialog.showError())
                        null
                    }
                }
            } }
            .applyCommonSchedulers()
            .subscribe { faq: FaqItemData? ->
                faq?.let {
                    questionData.value = faq.question
                    answer.value = faq.answer
                }
            }
            .addTo(disposables)
    }
}
