/*
 * Contract for the FAQ screen: topic names and the selected topic's question-answer items arrive
 * as Flowables, and selectTopic changes the index selectedIndex emits.
 */
package com.google.cloud.next.faq

import com.google.cloud.next.appbar.AppBarAwareViewModel
import io.reactivex.Flowable

interface FaqListViewModel : AppBarAwareViewModel {
    /**
     * The position is an index into the list emitted by topics.
     */
    fun selectTopic(position: Int)
    val topics: Flowable<List<String>>
    val qaItems: Flowable<List<FaqItemData>>
    val selectedIndex: Flowable<Int>
}
