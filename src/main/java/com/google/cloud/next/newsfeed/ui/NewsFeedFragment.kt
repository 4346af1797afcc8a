/*
 * Shows the list of news items in a RecyclerView, driven by the list ViewModel obtained in
 * onCreate. In onViewCreated it sets up the list, then observes the items, the selected id and the
 * URL to open through the view lifecycle, so those observers end with the view. Item and media
 * clicks from NewsFeedAdapter go back into the ViewModel, which answers through selectedNewsItemId
 * or urlFlowable. Those answers lead to navigation or a browser launch. refreshData adds Rx
 * subscriptions for the progress bar and alerts to the inherited disposables.
 */
package com.google.cloud.next.newsfeed.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.newsfeed.list.NewsFeedAdapter
import com.google.cloud.next.newsfeed.list.NewsFeedItem
import com.google.cloud.next.ui.model2.NewsItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disableChangeAnimations
import com.google.cloud.next.util.setPresent
import javax.inject.Inject

/**
 * A Fragment which displays the newsfeed of videos and articles.
 */
class NewsFeedFragment : BaseFragment(), NewsFeedAdapter.NewsItemClickListener {
    private lateinit var newsFeedViewModel: NewsFeedViewModel
    @Inject lateinit var analyticsManager: AnalyticsTracker

    /**
     * Created once per fragment instance, with this fragment as its click listener.
     */
    private val adapter = NewsFeedAdapter(this)

    override val layoutId: Int
        get() = R.layout.fragment_news_feed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment through the inherited viewModelFactory, so the same ViewModel is
        // reused while the fragment's view is rebuilt.
        newsFeedViewModel = ViewModelProviders.of(this, viewModelFactory).get(NewsFeedListViewModelImpl::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        newsFeedViewModel.getNewsItemsFlowable().observe(viewLifecycleOwner, Observer {
            val emptyList = requireView().findViewById<TextView>(R.id.tv_empty_list)
            // The empty text shows when no entry is a NewsFeedItem.NewsItem, so a list holding
            // only other kinds of entries still shows it.
            emptyList.setPresent(it.none { newsFeedItemData -> newsFeedItemData is NewsFeedItem.NewsItem})
            adapter.setItems(it)
        })

        // When navigator is null the id is dropped.
        newsFeedViewModel.selectedNewsItemId.observe(viewLifecycleOwner, Observer { newsItemId ->
            newsItemId?.let { navigator?.openNewsFeedDetail(it) }
        })

        newsFeedViewModel.urlFlowable.observe(viewLifecycleOwner, Observer { url ->
            url?.let { launchBrowser(it) }
        })
    }

    override fun refreshData() {
        // Each call subscribes again and adds both disposables to the inherited disposables, which
        // decide when they stop.
        val visObs = newsFeedViewModel.visibility.applyCommonSchedulers()
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
        val visDisposable = visObs.subscribe { isVisible ->
            progressBar.setPresent(isVisible)
        }

        val alertDisposable = newsFeedViewModel.alerts
            .applyCommonSchedulers()
            .subscribe {
                showAlert(it)
            }

        disposables.addAll(visDisposable, alertDisposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNewsItemClicked(newsItemData: NewsItemData) {
        // The ViewModel answers through selectedNewsItemId; the analytics event is recorded
        // whether or not navigation then happens.
        newsFeedViewModel.selectFeed(newsItemData.feedId)
        analyticsManager.trackEvent(AnalyticsTracker.FeedItemOpenedEvent(newsItemData.content))
    }

    override fun onMediaClicked(url: String) {
        newsFeedViewModel.openUrl(url)
    }

    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_feeds_list)
        recyclerView.disableChangeAnimations()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun launchBrowser(url: String) {
        try {
            // Any exception from startActivity, such as no app handling the URI, is printed and
            // otherwise ignored.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * A factory function to create the NewsFeed Fragment
         */
        fun newInstance(): NewsFeedFragment {
            return NewsFeedFragment()
        }
    }
}
