/*
 * Shows a notification feed in a RecyclerView and turns view-model streams into screen actions.
 * onCreate obtains the view model, onViewCreated builds the adapter, and refreshData subscribes to
 * the feed, share, video, visibility, alert and link streams. Each stream's subscription is added
 * to disposables. Adapter taps reach onNotificationClicked, which logs analytics and passes the
 * item to the view model, which then answers on those streams. The feed stream must not emit
 * before onViewCreated has created the adapter, because updateList uses it.
 */
package com.google.cloud.next.notifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.newsfeed.list.NotificationAdapter
import com.google.cloud.next.newsfeed.list.DisplayItem as NotificationListItem
import com.google.cloud.next.newsfeed.list.DisplayItem.NotificationDisplayItem
import com.google.cloud.next.ui.model2.NotificationItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disableChangeAnimations
import com.google.cloud.next.util.setPresent
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_newsfeed_notifications.*
import timber.log.Timber

class NotificationFeedFragment : BaseFragment(), NotificationAdapter.NotificationClickListener {

  /**
   * Set in onCreate; refreshData and onNotificationClicked read it, so they must run after
   * onCreate.
   */
  private lateinit var notificationFeedViewModel: NotificationFeedViewModel
  private lateinit var adapter: NotificationAdapter

  @Inject
  lateinit var analyticsManager: AnalyticsTracker

  /**
   * Layout whose synthetic views rv_feeds_list, progress_bar and tv_empty_list are used below.
   */
  override val layoutId: Int get() = R.layout.fragment_newsfeed_notifications


  override fun onAttach(activity: Context) {
    super.onAttach(activity)
    try {
      resources.getDimension(R.dimen.newsfeed_yellow_glyph_top)
    } catch (e: ClassCastException) {
      Timber.e(
          "activity didn't implement the NewsFeedListListener interface")
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Scoped to this fragment, so the same view model instance outlives configuration changes.
    notificationFeedViewModel = ViewModelProviders.of(
        this,
        viewModelFactory).get(NotificationsViewModel::class.java)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?) {

    super.onViewCreated(view, savedInstanceState)
    setupRecyclerView()

  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private fun setupRecyclerView() {
    adapter = NotificationAdapter(this)
    // Each new feed reaches this adapter through updateList's submitList.
    rv_feeds_list.disableChangeAnimations()
    rv_feeds_list.layoutManager = LinearLayoutManager(context)
    rv_feeds_list.adapter = adapter
  }


  override fun refreshData() {
    // Every stream gets applyCommonSchedulers before subscribing.
    disposables.addAll(
        notificationFeedViewModel.notificationFeed.applyCommonSchedulers()
            .subscribe { updateList(it) },
        notificationFeedViewModel.shareEvents.applyCommonSchedulers()
            .subscribe { shareFeed(it) },
        notificationFeedViewModel.playVideoEvents.applyCommonSchedulers()
            .subscribe { playVideo(it) },
        notificationFeedViewModel.visibility.applyCommonSchedulers()
            .subscribe {
              // The visibility value decides whether the progress bar is present.
              progress_bar.setPresent(it)
            },
        notificationFeedViewModel.alerts.applyCommonSchedulers()
            .subscribe { showAlert(it) },
        notificationFeedViewModel.linksToOpen.applyCommonSchedulers()
            .subscribe { navigator?.handleLink(it) }

    )
  }

  override fun onNotificationClicked(item: NotificationItemData) {
    Timber.d("onNotificationTapped on feedId: ${item.id}")
    // The headline is recorded before the view model handles the tap.
    analyticsManager.trackEvent(
        AnalyticsTracker.FeedItemOpenedEvent(item.headline))
    notificationFeedViewModel.onNotificationTapped(item)
  }

  private fun playVideo(it: String) {
    Timber.d("presentVideo on url: $it")
    // Any exception here, such as no app handling the URL, is printed rather than crashing the
    // screen.
    try {
      val intent = Intent(Intent.ACTION_VIEW)
      intent.data = Uri.parse(it)
      startActivity(intent)
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  private fun updateList(newsFeedList: List<NotificationListItem>) {
    // The empty label shows when no item is a NotificationDisplayItem, e.g. for an empty list or
    // one holding only other DisplayItem kinds.
    tv_empty_list.setPresent(!newsFeedList.any { it is NotificationDisplayItem })
    adapter.submitList(newsFeedList)

  }

  private fun shareFeed(it: NotificationListItem) {
    // Other item kinds are ignored; a notification's headline becomes the subject and its content
    // the text.
    if (it is NotificationDisplayItem) {
      val notification = it.item
      Timber.d("shareNewsListItem on feed id: ${notification.id}")
      val shareIntent = Intent(Intent.ACTION_SEND)
      shareIntent.type = "text/plain"
      shareIntent.putExtra(Intent.EXTRA_SUBJECT,
          notification.headline)
      shareIntent.putExtra(Intent.EXTRA_TEXT,
          notification.content)
      startActivity(Intent.createChooser(shareIntent,
          "Share via"))
    }
  }

  companion object {
    fun newInstance(): NotificationFeedFragment {
      return NotificationFeedFragment()
    }
  }
}
