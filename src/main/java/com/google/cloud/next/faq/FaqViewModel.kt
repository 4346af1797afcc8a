/*
 * Contract for the FAQ detail screen: loadFaqItem fills the question and answer streams.
 */
package com.google.cloud.next.faq

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel

interface FaqViewModel : AppBarAwareViewModel {

    val answer: LiveData<String>
    val question: LiveData<String>

    fun loadFaqItem(faqId: String)
}
