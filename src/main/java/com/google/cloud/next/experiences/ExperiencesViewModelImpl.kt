/*
 * Loads the content list for one experience screen: setExperienceTitle asks ExperienceRepository
 * for the title's content items and header, combines the two streams, and posts one list with the
 * header first and the items sorted by order. Each combined emission replaces the whole list held
 * in items, and postValue, which accepts a value from any thread, delivers it to observers on the
 * main thread. The menu and title LiveData are set once at construction and never changed here.
 */
package com.google.cloud.next.experiences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.experience.content.ContentItem
import com.google.cloud.next.experience.content.Header
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.experiences.model.ExperienceContentListItem
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import javax.inject.Inject

class ExperiencesViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val contentRepository: ExperienceRepository
) : BaseViewModel(), ExperiencesViewModel {

    /**
     * Hands out the injected AlertViewModel under the name the interface requires.
     */
    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    /**
     * Both the menu and the title start with fixed resources, and nothing in this class posts to
     * them afterwards.
     */
    private val menuIdData: MutableLiveData<Int> = MutableLiveData(R.menu.empty)
    override val menu: LiveData<Int>
        get() = menuIdData


    private val titleId = MutableLiveData(R.string.experiences_title)

    override val title: LiveData<Int>
        get() = titleId

    private val experiences = MutableLiveData<List<ExperienceContentListItem>>()

    override val items: LiveData<List<ExperienceContentListItem>>
        get() = experiences

    override fun setExperienceTitle(title: String) {
        // Alerts from an earlier load are reset first; the subscriber dismisses them whenever
        // combined data arrives.
        resetAlerts()
        val items = contentRepository.fetchContentForTitle(title)
        val headerData = contentRepository.fetchHeaderForTitle(title)
        // combineLatest emits nothing until both the items and the header have produced a value,
        // then emits again whenever either changes; each emission rebuilds the whole list.
        disposables.add(Flowable.combineLatest(
            items.getSuccessfulNonNullValue(),
            headerData.getSuccessfulNonNullValue(),
            BiFunction { list: List<ContentItem>?, header: Header? -> Pair(list, header) }).applyIOSchedulers()
            .subscribe { pair ->
                dismissAlerts()
                // The header always comes first, followed by the content items.
                experiences.postValue(
                    toExperienceItems(pair.first, toHeaderItem(pair.second)))
            })
    }

    /**
     * A null header gives null, and toExperienceItems then starts the list with the lowest-order
     * content item instead.
     */
    private fun toHeaderItem(it: Header?): ExperienceContentListItem? {
        return if (it != null) {
            val key = it.title
            val text = it.text
            val backgroundColor = it.background_color
            // Order 0 and the default HEADER_TYPE mark this as the header; text is passed by name
            // because the fourth positional parameter is the content type.
            ExperienceContentListItem(key, backgroundColor, 0, text = text)
        } else {
            null
        }
    }

    /**
     * Only content items pass through this comparator; the header is added before sorting, so it
     * keeps first place.
     */
    private class ExperienceOrderComparator : Comparator<ContentItem> {
        override fun compare(o1: ContentItem, o2: ContentItem): Int {
            // Ascending by order.
            return compareValues(o1.order, o2.order)
        }
    }

    /**
     * Maps a list of experience item content to an ordered list of experience content UI items
     */
    private fun toExperienceItems(
        list: List<ContentItem>?,
        headerItem: ExperienceContentListItem?
    ): List<ExperienceContentListItem> {
        // Example: a header and items with order 3, 1 and 2 give header, order 1, order 2, order
        // 3; with neither a header nor items, the result is an empty list.
        val experiences: MutableList<ExperienceContentListItem> = ArrayList()
        if (headerItem != null) {
            experiences.add(headerItem)
        }
        // sortedWith returns a new sorted copy and is stable, so items with equal order keep their
        // incoming order; a null list leaves only the header, or an empty list.
        list?.sortedWith(ExperienceOrderComparator())
            ?.forEach { experiences.add(it.mapToExperienceContentListItem()) }
        return experiences
    }
}
