/*
 * Turns the news feed and the signed-in user's attendee type configs into one flat list of date
 * headers and news items, which the list screen reads as LiveData. The init block subscribes once
 * for the life of the view model, and every emission of either stream rebuilds the whole list
 * through buildFeedSections. Item and link clicks go out on itemIdClicks and urlClicks, which the
 * view reads as selectedNewsItemId and urlFlowable. Alerts are reset before the first load and
 * dismissed after each successful one.
 */
package com.google.cloud.next.newsfeed.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.communique.CommuniqueRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.event.AttendeeTypeConfigData
import com.google.cloud.next.newsfeed.list.NewsFeedItem
import com.google.cloud.next.ui.model2.NewsItemData
import com.google.cloud.next.util.applyIOSchedulers
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class NewsFeedListViewModelImpl @Inject constructor(
  private val asyncDataRequesterController: AlertViewModel,
  newsFeedRepository: CommuniqueRepository,
  userRepository: UserRepository
) : BaseViewModel(), NewsFeedViewModel {

  /**
   * Holds the latest complete list. Each rebuild replaces the whole list rather than patching it.
   */
  private val newsFeedItems = MutableLiveData<List<NewsFeedItem>>()

  /**
   * Written by selectFeed and openUrl, and exposed unchanged as selectedNewsItemId and
   * urlFlowable.
   */
  private val itemIdClicks = SingleEventLiveData<String>()
  private val urlClicks = SingleEventLiveData<String>()

  init {
    // Runs before the subscription starts, so the dismissAlerts that follows the first Success has
    // alerts to close.
    resetAlerts()


    // combineLatest waits for both the feed and the attendee type configs, then rebuilds the
    // sections whenever either one emits. distinctUntilChanged skips rebuilds when an auth update
    // leaves the configs unchanged.
    Flowables.combineLatest(
        newsFeedRepository.fetchNewsFeedItems()
            .observeOn(Schedulers.io()),
        userRepository.userAuthStateFlowable
            .map { it.attendeeTypeConfigs }
            .distinctUntilChanged()
            .observeOn(Schedulers.io())
    ).applyIOSchedulers()
        .subscribe { (communiques, typeConfigs) ->

          when (communiques) {
            is Success -> {
              // A Success with a null value posts nothing, so the last list stays on screen, but
              // alerts are still dismissed.
              communiques.value?.let { items ->
                val toNewsItemData = items.map { it.toNewsItemData() }
                // postValue is used so this can run from whichever thread the subscription lands
                // on.
                newsFeedItems.postValue(buildFeedSections(toNewsItemData, typeConfigs))
              }
              // A Failure only shows the error dialog and leaves the previous list on screen.
              // Alerts are dismissed only on Success.
              dismissAlerts()
            }
            is Failure -> showAlert(DisplayDialog.showError())
          }
        }.addTo(disposables)
  }

  /**
   * Builds a list in which each date header is followed by that date's items, and each item
   * carries badges for the attendee types it targets. Empty input gives an empty list with no
   * headers.
   */
  private fun buildFeedSections(
      newsItems: List<NewsItemData>,
      attendeeTypeConfigs: List<AttendeeTypeConfigData>
  ): List<NewsFeedItem> {
    val items = mutableListOf<NewsFeedItem>()

    // Group by date for display
    val dateItems = mutableMapOf<String, List<NewsItemData>>()
    // mutableMapOf keeps insertion order. Dates appear in order of first sighting, and items keep
    // input order within a date. For example, items dated A, B, A give header A, item 1, item 3,
    // header B, item 2.
    newsItems.forEach { dateItems[it.formattedDate] = dateItems[it.formattedDate].orEmpty() + it }

    dateItems.forEach { (date, items2) ->
      items.add(NewsFeedItem.Header(
          date))
      items2.forEach {

        // Badges follow the order of attendeeTypeConfigs, not the item's attendeeTypes. Configs
        // that create rejects with null are dropped.
        val attendeeTypeBadges = attendeeTypeConfigs
            .filter { config -> config.id in it.attendeeTypes }
            .mapNotNull { AttendeeTypeBadge.from(it) }

        // toList copies the badge list into the item.
        items.add(NewsFeedItem.NewsItem(it, attendeeTypeBadges.toList()))
      }
    }

    return items
  }

  override val viewModel: AlertViewModel
    get() = asyncDataRequesterController

  override val urlFlowable: SingleEventLiveData<String>
    get() = urlClicks

  override val selectedNewsItemId: SingleEventLiveData<String>
    get() = itemIdClicks
  override fun getNewsItemsFlowable(): LiveData<List<NewsFeedItem>> =
    newsFeedItems

  override fun selectFeed(newsFeedItemId: String) {
    itemIdClicks.value = newsFeedItemId
  }

  override fun openUrl(url: String) {
    urlClicks.value = url
  }

}
