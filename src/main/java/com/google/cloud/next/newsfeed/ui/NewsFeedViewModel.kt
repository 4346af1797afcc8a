package com.google.cloud.next.newsfeed.ui

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.newsfeed.list.NewsFeedItem

/**
 * A ViewModel interface for the videos and articles list.
 */
interface NewsFeedViewModel : AlertAwareViewModel {

    /**
     * Emits URLs to open in a browser.
     */
    val urlFlowable: SingleEventLiveData<String>

    /**
     * Emits the ids of the news items to open in their detail.
     */
    val selectedNewsItemId: SingleEventLiveData<String>

    /**
     * Returns the news feed items to display.
     */
    fun getNewsItemsFlowable(): LiveData<List<NewsFeedItem>>

    /**
     * Invoked when a specific feed is selected.
     */
    fun selectFeed(feedId: String)

    /**
     * Invoked when a media button is selected.
     */
    fun openUrl(url: String)
}
