/*
 * Contract between the news detail screen and its logic: LiveData holds state the fragment
 * renders, Flowables carry one-off events, and the Unit methods are user actions whose results
 * come back on those streams.
 */
package com.google.cloud.next.newsfeed.detail

import androidx.lifecycle.LiveData
import com.google.cloud.next.result.Link
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.ui.model2.NewsItemData
import io.reactivex.Flowable

interface NewsFeedDetailViewModel: AppBarAwareViewModel {

  val vipBadges: LiveData<List<AttendeeTypeBadge>>

  val linkUrl: Flowable<String>
  val newsItem: Flowable<NewsItemData>

  fun openNewsSource()
  fun shareNewsItem()
  fun playVideo(url: String)
  fun loadNewsFeed(feedId: String)

  val newsItemData: LiveData<NewsItemData>

  val attendeeUpdates: Flowable<Link>

}
