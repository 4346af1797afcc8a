/*
 * Builds the FAQ screen's state from the repository's FAQ modules and the chosen topic index. The
 * two streams are combined: each time either changes, the modules are turned into category data,
 * the category names go to topicsSubject and the chosen category's items go to qaItemsSubject.
 * selectTopic is the only writer of the index. A Failure result shows an error dialog instead. The
 * fragment reads the three subjects through Flowables.
 */
package com.google.cloud.next.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SearchableAppBarAwareViewModel
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.faq.model.FaqModule
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.screens.Tab
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import timber.log.Timber

class FaqListViewModelImpl @Inject constructor(
    override val viewModel: AlertViewModel,
    contentRepository: ExperienceRepository
) : BaseViewModel(), FaqListViewModel, SearchableAppBarAwareViewModel {

    /**
     * Starts at 0 so the first topic's items appear before any choice, and so combineLatest has an
     * index to pair with the first modules result.
     */
    private val selectedIndexSubject = BehaviorSubject.createDefault(0)
    override val selectedIndex: Flowable<Int> = selectedIndexSubject.toFlowableLatest()

    override val menu: LiveData<Int> = MutableLiveData(R.menu.menu_faq)

    private val titleLiveData = MutableLiveData(R.string.faq_title)
    override val title: LiveData<Int>
        get() = titleLiveData

    private val topicsSubject = BehaviorSubject.create<List<String>>()
    /**
     * Equal lists are dropped, so picking another topic does not resend an unchanged topic list to
     * the spinner.
     */
    override val topics: Flowable<List<String>> = topicsSubject
        .distinctUntilChanged()
        .toFlowableLatest()

    private val qaItemsSubject = BehaviorSubject.create<List<FaqItemData>>()
    /**
     * Equal item lists are dropped, so re-emissions that yield the same items do not resubmit them
     * to the list adapter.
     */
    override val qaItems: Flowable<List<FaqItemData>> = qaItemsSubject
        .distinctUntilChanged()
        .toFlowableLatest()

    override val screenType: Tab
        get() = Tab.FAQ

    init {
        val faqModules: Flowable<Result<List<FaqModule>>> = contentRepository
            .fetchFaqModules()
            .distinctUntilChanged()

        // Selecting the already chosen index again does not recompute the lists.
        val selectedTopicIndex: Flowable<Int> = selectedIndex.distinctUntilChanged()

        // Emits nothing until both streams have produced a value, then once per change of either.
        // For example, categories A, B and C with index 1 emit topics A, B and C and the items of
        // B.
        Flowables
            .combineLatest(faqModules, selectedTopicIndex)
            .applyIOSchedulers()
            .subscribe { (result, selectedIndex) ->
                if (result is Success) {
                    // A Success whose value is null emits nothing, so the previous topics and
                    // items stay shown.
                    result.value
                        ?.also { modules ->
                            val faqCategories = FaqModule.mapFaqModulesToFaqCategoryData(modules)
                            topicsSubject.onNext(faqCategories.map { it.category })

                            // The index is a position in the list built from these same modules,
                            // in the same order as the topics emitted above. An index that a
                            // shorter list no longer holds shows no items until a topic is chosen.
                            val faqItems = faqCategories.getOrNull(selectedIndex)?.qaList.orEmpty()
                            qaItemsSubject.onNext(faqItems)

                            Timber.d("qaitems: $faqItems")
                        }
                } else if (result is Failure) {
                    Timber.d("ERROR_FIREBASE failed to fetch faq or parsing the data.")
                    showAlert(DisplayDialog.showError())
                }
            }
            .addTo(disposables)
    }

    override fun selectTopic(position: Int) {
        // The position is the spinner's index, which matches the category order used in init.
        selectedIndexSubject.onNext(position)
    }


}
