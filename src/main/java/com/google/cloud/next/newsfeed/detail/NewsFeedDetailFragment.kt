/*
 * Shows one news item in detail, loading it by the id passed through newInstance. onCreate gets
 * the view model and asks it to load that id. onViewCreated wires the link button and observes the
 * item and badge LiveData, binding them into views for the life of the view. refreshData
 * subscribes to the view model's event streams (share, progress, links, alerts, attendee links)
 * and collects the subscriptions in disposables. Sharing is a round trip: the menu action calls
 * the view model, whose newsItem emission reaches launchShareIntent.
 */
package com.google.cloud.next.newsfeed.detail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.ui.common.view.AttendeeTypeCollectionView
import com.google.cloud.next.ui.model2.MediaType
import com.google.cloud.next.ui.model2.NewsItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.launchUrl
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent
import timber.log.Timber

class NewsFeedDetailFragment: AppBarFragment() {

  companion object {
    /**
     * The id is stored under "newsfeed_id", the same key onCreate reads back, so the fragment must
     * be built here rather than through a bare constructor.
     */
    fun newInstance(newsFeedId: String): NewsFeedDetailFragment {
      return NewsFeedDetailFragment().apply {
        arguments = bundleOf(
            "newsfeed_id" to newsFeedId
        )
      }
    }
  }

  /**
   * Assigned in onCreate; every other member that touches it, including the screenViewModel
   * getter, needs onCreate to have run first or the lateinit access throws.
   */
  private lateinit var newsFeedDetailViewModel: NewsFeedDetailViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)


    newsFeedDetailViewModel = ViewModelProviders.of(this, viewModelFactory).get(NewsFeedViewModelImpl::class.java)

    // A missing key yields the "" default, and a null arguments bundle yields null, which the
    // elvis below turns into "", so loadNewsFeed always gets a non-null, possibly empty, id.
    val feedId = arguments?.getString("newsfeed_id", "").also {
      Timber.d("Received feedId: $it")
    }
    newsFeedDetailViewModel.loadNewsFeed(feedId ?: "")

  }

  override val layoutId get() =  R.layout.fragment_newsfeed_detail

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The listener is set unconditionally, but the button is only made present in bindNewsItem
    // when the item carries a link.
    requireView().findViewById<Button>(ViewIds.btn_link).setOnClickListener {
      newsFeedDetailViewModel.openNewsSource()
    }

    // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the
    // requireView calls in these callbacks have a view to find.
    newsFeedDetailViewModel.vipBadges.observe(viewLifecycleOwner, Observer(::showVipBadges))
    newsFeedDetailViewModel.newsItemData.observe(viewLifecycleOwner, Observer(::bindNewsItem))
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // The share intent is not launched here; the view model emits on newsItem and the
      // subscription in refreshData calls launchShareIntent. Returning true consumes the menu
      // event.
      R.id.action_share -> {
        newsFeedDetailViewModel.shareNewsItem()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override val screenViewModel: AppBarAwareViewModel
    get() = newsFeedDetailViewModel

  override fun refreshData() {
    // Precondition: the fragment is attached to an AppCompatActivity. The activity is captured
    // once here and reused by the link subscription.
    val activity = this.activity as AppCompatActivity

    // Each stream passes through applyCommonSchedulers before its handler touches views, and every
    // subscription goes into disposables, so they end when that container is cleared.
    disposables.addAll(
        // Handle share requests.
        newsFeedDetailViewModel.newsItem
            .applyCommonSchedulers()
            .subscribe(::launchShareIntent),

        // Handle visibility changes.
        newsFeedDetailViewModel.visibility
            .applyCommonSchedulers()
            .subscribe { isVisible ->
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).setPresent(isVisible)
              },

        // Handle link requests.
        newsFeedDetailViewModel.linkUrl
            .applyCommonSchedulers()
            .subscribe { url ->
                activity.launchUrl(url)
              },

        // Show alerts.
        newsFeedDetailViewModel.alerts
            .applyCommonSchedulers()
            .subscribe { showAlert(it) },

        // Hand links over to the navigator.
        newsFeedDetailViewModel.attendeeUpdates
            .applyCommonSchedulers()
            .subscribe { link -> navigator?.handleLink(link) }
    )

  }

  private fun bindNewsItem(newsItem: NewsItemData) {
    requireView().findViewById<TextView>(ViewIds.headline).apply {
      text = newsItem.headline
    }

    requireView().findViewById<TextView>(ViewIds.timestamp).apply {
      // Date and time are joined with a comma and space, so values A and B display as "A, B".
      text = "${newsItem.formattedDate}, ${newsItem.formattedTime}"
    }

    requireView().findViewById<TextView>(ViewIds.content).apply {
      text = newsItem.content
    }

    // Bind media, if present.
    newsItem.mediaData.also { media ->
      requireView().findViewById<ConstraintLayout>(ViewIds.media_container).also {
        // Set on every bind, so an item without media hides the container.
        it.setPresent(media != null)
      }

      if (media != null) {
        // Only these three media types are handled; for any other value the container is shown
        // while the image and play button are left as they were.
        when (media.mediaType) {
          MediaType.IMAGE -> {
            // Bind image.
            requireView().findViewById<ImageView>(ViewIds.image).apply {
              loadImage(media.url, true, true)
            }

            // Bind caption.
            requireView().findViewById<ImageView>(ViewIds.image).apply {
              contentDescription = media.caption
            }

            // Hide play button.
            requireView().findViewById<ImageButton>(ViewIds.play_video_button).apply {
              // Hiding it here keeps a play button from a previously bound video from lingering
              // over a still image.
              visibility = View.GONE
            }
          }
          MediaType.VIDEO, MediaType.LIVE_VIDEO -> {
            // Bind video button.
            requireView().findViewById<ImageButton>(ViewIds.play_video_button).apply {
              visibility = View.VISIBLE

              requireView().findViewById<ImageView>(ViewIds.image).apply {
                // The first attempt uses the default preview URL; on error it retries once with
                // getPreviewImageUrl(true), which has no onError, so a second failure is not
                // retried.
                loadImage(media.getPreviewImageUrl(), true, true, onError = {
                  // If loading the preview image fails, try again with the alternate preview URL.
                  requireView().findViewById<ImageView>(ViewIds.image).apply {
                    loadImage(media.getPreviewImageUrl(true), true, true)
                  }
                })
              }

              requireView().findViewById<ImageView>(ViewIds.image).contentDescription = media.caption

              setOnClickListener {
                // The view model receives the media URL itself, not the preview image URL.
                newsFeedDetailViewModel.playVideo(media.url)
              }
            }
          }
        }
      }
    }

    // Show link button, if present.
    newsItem.link?.also { link ->
      requireView().findViewById<Button>(ViewIds.btn_link).apply {
        setPresent(true)
        text = link.source
      }
    }
  }

  private fun launchShareIntent(newsItem: NewsItemData) {
    // Subject is the headline and body is the content, as plain text; the chooser lets the user
    // pick the target app.
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.type = "text/plain"
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, newsItem.headline)
    sendIntent.putExtra(Intent.EXTRA_TEXT, newsItem.content)
    startActivity(Intent.createChooser(sendIntent, "Share via"))
  }

  private fun showVipBadges(badges: List<AttendeeTypeBadge>) {
    requireView().findViewById<AttendeeTypeCollectionView>(ViewIds.vip_badges).apply {
      // An empty list hides the collection, yet displayBadges is still called with it.
      setPresent(badges.isNotEmpty())
      displayBadges(badges)
    }
  }

}
