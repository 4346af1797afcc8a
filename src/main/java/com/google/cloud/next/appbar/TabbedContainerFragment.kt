/*
 * Hosts a pager of content-type pages whose tab strip belongs to the hosting activity, driven by a
 * tabs view model whose class comes from the fragment's arguments. Each tab content update either
 * rebuilds the tabs, when the set of content types changes, or only refreshes badges in place. A
 * tab index saved across recreation, or one passed in the arguments, is applied once tabs are
 * populated. Selecting a tab reports back to the view model, and tab visibility toggles a floating
 * session check-in action.
 */
package com.google.cloud.next.appbar

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.BadgeQrTappedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.Screen
import com.google.cloud.next.ui.alphabet.ContentTypePagerAdapter
import com.google.cloud.next.ui.common.primary.ScrollToTopable
import com.google.cloud.next.newsfeed.NewsFeedViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getContextMessage
import com.google.cloud.next.util.setPresent
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_tabbed_container.*
import timber.log.Timber

/**
 * Container for all of our content with a ViewPager using TabLayout to navigate
 */
class TabbedContainerFragment : AppBarFragment(), ScrollToTopable {

  lateinit var viewModel: TabsViewModel
  private lateinit var tabAdapter: ContentTypePagerAdapter

  @Inject
  lateinit var analyticsManager: AnalyticsTracker

  /**
   * Null when the activity is not a SearchBaseActivity, so every tab strip call below is then
   * skipped.
   */
  private val tabLayout get() = (activity as? SearchBaseActivity)?.tabLayout

  override val layoutId: Int get() = R.layout.fragment_tabbed_container

  override val screenViewModel get() = viewModel

  /** Tab index restored from saved state, applied once the tabs are populated */
  private var pendingTabIndex: Int? = null


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    tabAdapter = ContentTypePagerAdapter(requireContext(), childFragmentManager)
    @Suppress("UNCHECKED_CAST")
    val contentType = arguments!!.getSerializable("content_type") as Class<TabsViewModel>
    viewModel = ViewModelProviders.of(this, viewModelFactory)[contentType]
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops any check-in action added while tabs were visible.
    resetFloatingButton()
    // The activity's tab strip outlives this view, so it is detached from the pager and emptied
    // and its listener dropped before the next fragment reuses it.
    tabLayout?.setupWithViewPager(null)
    tabLayout?.clearOnTabSelectedListeners()
    tabLayout?.removeAllTabs()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    view_pager?.let {
      // Read back in onViewStateRestored.
      outState.putInt("currentTab", it.currentItem)
    }
  }

  override fun onViewCreated(
    view: View, savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // Keeps the view model's minimum tab count of pages alive off screen, so switching among them
    // does not rebuild them.
    view_pager.offscreenPageLimit = viewModel.minTabs
    view_pager.adapter = tabAdapter
    tabLayout?.setupWithViewPager(view_pager)
    // The tab strip is shown only with two or more content types.
    tabLayout?.setPresent(tabAdapter.contentTypes.size > 1)
    updateTabMode(tabAdapter.contentTypes.size)
    tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) {
        viewModel.selectTab(tab.position, tab.text.toString())
        // Screen tracking applies only to the news feed view model, and only positions 0 and 1 map
        // to screens.
        if (viewModel is NewsFeedViewModel) {
          when (tab.position) {
            0 -> analyticsManager.trackScreen(
                requireActivity(), Screen.FEED_NEWS)
            1 -> analyticsManager.trackScreen(
                requireActivity(), Screen.FEED_NOTIFICATIONS)
          }
        }
      }
      override fun onTabUnselected(tab: TabLayout.Tab) {}
      override fun onTabReselected(tab: TabLayout.Tab) {}
    })
    viewModel.contentData.observe(viewLifecycleOwner, Observer { onTabsUpdated(it) })
    // Initial selections jump without animation; later ones scroll smoothly.
    viewModel.selectedTab.observe(viewLifecycleOwner, Observer { setPagerItem(it.index, it.initialTab.not()) })
    viewModel.tabsVisible.observe(viewLifecycleOwner, Observer { visible ->
      if (visible) {
        showAction(
            R.drawable.ic_session_check_in,
            R.string.sessionCheckIn_fab_vo) {
          analyticsManager.trackEvent(BadgeQrTappedEvent())
          navigator?.openSessionCheckIn()
        }
      } else {
        resetFloatingButton()
      }
    })
  }

  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)
    if (savedInstanceState?.containsKey("currentTab") == true) {
      // Held until populateTabs runs, since the pager may have no pages yet when state is
      // restored.
      pendingTabIndex = savedInstanceState.getInt("currentTab", 0)
    }
  }

  override fun scrollToTop() {
    // Signal children that are currently visible to take action
    childFragmentManager.fragments.filter {
      // userVisibleHint limits this to the page currently shown, so hidden pages keep their scroll
      // position.
      it.userVisibleHint && it is ScrollToTopable
    }.forEach {
      (it as ScrollToTopable).scrollToTop()
    }
  }

  override fun refreshData() {
    // Both subscriptions are collected in disposables; the progress bar follows the visibility
    // stream.
    disposables.addAll(
        viewModel.visibility.applyCommonSchedulers().subscribe {
           progress_bar.setPresent(it)
        },
        viewModel.alerts.applyCommonSchedulers().subscribe {
          showAlert(it)
        }
    )
  }

  private fun populateTabs(tabs: List<TabData>) {
    // Reset
    tabLayout?.apply {
      setPresent(tabs.size > 1)
    }
    updateTabMode(tabs.size)
    tabAdapter.setContentTypes(tabs.map { it.contentType })

    // Setup any organic tab
    tabs.forEachIndexed { i, k ->
      val tab = tabLayout?.getTabAt(i)
      // Plain title for every tab; badged tabs additionally get a custom view below.
      tab?.text = k.contentType.getTitle(requireContext())

      if (k is BadgedTabData) {
        // Badged tabs use a custom layout whose name and badge views are filled here; the badge is
        // hidden at a count of zero.
        tab?.setCustomView(R.layout.badged_tab)
        tab?.customView?.findViewById<TextView>(R.id.tab_badge)?.apply {
          text = k.badgeCount.toString()
          setPresent(k.badgeCount > 0)
        }
        tab?.customView?.findViewById<TextView>(R.id.tab_name)?.apply {
          text = k.contentType.resolveTitle(requireContext())
        }
        tab?.customView?.findViewById<TextView>(R.id.tab_badge)?.postInvalidate()
        k.contentDescriptionSuffix?.let { suffix ->
          tab?.apply {
            // With a suffix, the tab text becomes the title, a comma and two spaces, then the
            // resolved suffix message.
            text = k.contentType.getTitle(
                requireContext())
                .plus(",  ")
                .plus(
                this@TabbedContainerFragment.requireContext().getContextMessage(suffix))
          }
        }
      }
    }

    // Navigate to the pending tab index or arg if present
    (pendingTabIndex ?: arguments?.getInt("tab_index", -1))?.takeIf { it != -1 }?.run {
      // -1 and null are picked up to just bail without doing anything
      setPagerItem(this, false)
      // Cleared so later rebuilds do not jump back to the restored tab; an index from the
      // arguments, though, is applied again on every rebuild.
      pendingTabIndex = null
    }
  }

  private fun updateTabMode(tabCount: Int) {
    // With maxTabs 4, for example, three tabs are fixed width while four or more scroll.
    if (tabCount >= viewModel.maxTabs) {
      tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
    } else {
      tabLayout?.tabMode = TabLayout.MODE_FIXED
    }
  }

  private fun onTabsUpdated(tabContent: TabsViewModel.TabContentData) {
    val currentTypes = tabAdapter.contentTypes
    val newTypes = tabContent.tabData.map { it.contentType }

    // If all previous content is the same as the new data, update in place, otherwise replace the tabs
    if (tabContent.tabData.isNotEmpty() &&
        (!currentTypes.containsAll(newTypes) ||
            !newTypes.containsAll(currentTypes))) {
      // Rebuilds only when the type sets differ; comparison ignores order, so [A, B] followed by
      // [B, A] takes the badge path. An empty list also takes the badge path, where it changes
      // nothing.
      populateTabs(tabContent.tabData)
    } else {
      updateTabBadges(tabContent.tabData)
    }
  }

  /** Update the tabs with any organic changes */
  private fun updateTabBadges(tabData: List<TabData>) {
    tabData.forEachIndexed { i, tabData ->
      if (tabData is BadgedTabData) {
        Timber.d("updateCustomTab hasUnreadNotifications: ${tabData.badgeCount}")
        // Badges are matched by index, so tab order must match tabData order.
        val tab = tabLayout?.getTabAt(i)
        tab?.customView?.findViewById<TextView>(R.id.tab_badge)?.apply {
          text = tabData.badgeCount.toString()
          setPresent(tabData.badgeCount > 0)
        }
        tab?.customView?.findViewById<TextView>(R.id.tab_name)?.apply {
          text = tabData.contentType.resolveTitle(requireContext())
        }
        tab?.customView?.findViewById<TextView>(R.id.tab_badge)?.postInvalidate()
      }
    }
  }

  private fun setPagerItem(index: Int, smoothScroll: Boolean) {
    // Skips the call when the pager already shows that page.
    if (view_pager.currentItem != index) {
      view_pager.setCurrentItem(index, smoothScroll)
    }
  }

  companion object {
  }
}
