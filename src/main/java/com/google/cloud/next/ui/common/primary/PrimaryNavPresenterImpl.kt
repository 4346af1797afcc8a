/*
 * Routes navigation for the primary activity: bottom-nav tabs, pushed detail screens, screens
 * started in a separate secondary activity, drawers and deep links. Entry points such as
 * openMySchedule, selectSessionsTab, openFragment and routeDeepLink go through
 * dispatchBottomNavItem, which checks the id and hands it to the activity. selectBottomNavItem
 * then chooses between scrolling to top, popping to the root, or replacing the root tab fragment.
 * Each tab's fragment is committed under the back-stack name "root_fragment", and detail screens
 * are pushed above it with no name. Popping that name therefore clears or trims the current stack,
 * and a back-stack listener swaps the home icon to match the depth.
 */
package com.google.cloud.next.ui.common.primary

import android.os.Bundle
import android.view.Gravity
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.Screen
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.contactdetail.ContactDetailFragment
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.Navigator.TransitionType
import com.google.cloud.next.appbar.TabbedContainerFragment
import com.google.cloud.next.newsfeed.NewsFeedViewModel
import com.google.cloud.next.newsfeed.detail.NewsFeedDetailFragment
import com.google.cloud.next.faq.search.SearchFaqFragment
import com.google.cloud.next.session.search.SessionSearchFragment
import com.google.cloud.next.speaker.search.SpeakerSearchFragment
import com.google.cloud.next.sponsorsearch.SponsorSearchFragment
import com.google.cloud.next.session.detail.SessionDetailFragment
import com.google.cloud.next.tabs.SessionsViewModel
import com.google.cloud.next.myschedule.MyScheduleViewModel2
import com.google.cloud.next.speakerdetail.SpeakerDetailFragment
import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.cloud.next.util.setTransitionType
import org.jetbrains.anko.intentFor
import javax.inject.Inject

class PrimaryNavPresenterImpl @Inject constructor(override val activity: PrimaryNavActivity, private val analyticsManager: AnalyticsTracker,
                              sessionRepository: SessionRepository, scheduleRepository: SessionApi,
                              userRepository: UserRepository) : BasePrimaryNavPresenter(sessionRepository, scheduleRepository, userRepository) {

    init {

        // Registered once for the presenter's lifetime. A depth of 0 or 1 means only the root tab
        // is shown, which matches navigateUp opening the drawer at that depth, so the icon shows
        // the menu. Anything deeper shows a back arrow.
        fragmentManager.addOnBackStackChangedListener {
            timber.log.Timber.d("Primary nav back stack count: %d", fragmentManager.backStackEntryCount)

            //show back button on action bar if backstack contains more than one item
            if (fragmentManager.backStackEntryCount <= 1) {
                activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp)
                activity.supportActionBar?.setHomeActionContentDescription(R.string.nav_menuButton_vo)
            } else {
                activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
                activity.supportActionBar?.setHomeActionContentDescription(R.string.global_back)
            }
        }

    }

    /**
     * Select the Sessions bottom nav tab.
     */
    fun selectSessionsTab() {
        dispatchBottomNavItem(R.id.bottom_nav_sessions)
    }

    private fun showScheduleFragment() {
        // Reuses the fragment still registered under this tag so the tab is not rebuilt. Otherwise
        // it creates a TabbedContainerFragment whose "content_type" argument names the view model
        // class that fills it.
        var fragment = fragmentManager.findFragmentByTag("fragment_schedule") as BaseFragment?

        if (fragment == null) {
            fragment = TabbedContainerFragment().apply {
                arguments = androidx.core.os.bundleOf("content_type" to SessionsViewModel::class.java)
            }
        }

        replaceRootFragment(fragment, "fragment_schedule", TransitionType.NONE)
    }

    private fun showMapFragment() {
        replaceRootFragment(getMapFragment(), "fragment_map", TransitionType.NONE)
    }

    private fun showMyScheduleFragment() {
        var fragment = fragmentManager.findFragmentByTag("fragment_my_schedule") as BaseFragment?

        if (fragment == null) {
            fragment = TabbedContainerFragment().apply {
                arguments = androidx.core.os.bundleOf("content_type" to MyScheduleViewModel2::class.java)
            }
        }

        replaceRootFragment(fragment, "fragment_my_schedule", TransitionType.NONE)
    }

    /**
     * tabIndex only reaches a newly created fragment. If "fragment_news_feed" already exists, it
     * keeps its old arguments and the requested index is not applied.
     */
    private fun showNewsFeed(tabIndex: Int?) {
        var fragment = fragmentManager.findFragmentByTag("fragment_news_feed") as BaseFragment?

        if (fragment == null) {
            fragment = TabbedContainerFragment().apply {
                val args = androidx.core.os.bundleOf("content_type" to NewsFeedViewModel::class.java)
                if (tabIndex != null) {
                    args.putInt("tab_index", tabIndex)
                }
                arguments = args
            }
        }

        replaceRootFragment(fragment, "fragment_news_feed", TransitionType.NONE)
    }

    override fun openSpeakerSearch() {
        this.showFragment(SpeakerSearchFragment.newInstance(), "fragment_speaker_search", TransitionType.NONE)
    }

    override fun openSettings() {
        this.openSecondaryFragment("fragment_settings")
    }

    override fun openSponsorSearch() {
        this.showFragment(SponsorSearchFragment.newInstance(), "fragment_sponsor_search", TransitionType.NONE)
    }

    override fun openOfficeHoursForm() {
        this.openSecondaryFragment("fragment_office_hours_form")
    }

    /**
     * The start drawer is checked first, so if both drawers are open, one press closes only the
     * start drawer. The caller's back handler runs only when no drawer is open.
     */
    override fun handleBackPressed(onBackPressed: () -> Unit) {
        val drawerLayout = activity.drawerLayout

        when {
            drawerLayout.isDrawerOpen(Gravity.START) -> drawerLayout.closeDrawer(Gravity.START)
            drawerLayout.isDrawerOpen(Gravity.END) -> drawerLayout.closeDrawer(Gravity.END)
            else -> onBackPressed()
        }
    }

    override fun openSurvey(bundle: Bundle) {
        this.openSecondaryFragment("fragment_survey", bundle)
    }

    override fun openProfile(editModeActive: Boolean, fromMyCodeScreen: Boolean) {
        this.openSecondaryFragment("fragment_profile")
    }

    fun selectFeedsTab(tabIndex: Int?) {
        dispatchBottomNavItem(R.id.bottom_nav_feeds, tabIndex)
    }

    override fun openWifi() {
        this.openSecondaryFragment("fragment_wifi")
    }

    override fun openSponsors() {
        this.openSecondaryFragment("fragment_sponsors")
    }

    override fun openSessionSearch() {
        this.showFragment(SessionSearchFragment.newInstance(), "fragment_session_search", TransitionType.NONE)
    }

    override fun openSpeakers() {
        this.openSecondaryFragment("fragment_speakers")
    }

    override fun openContactDetail(id: String) {
        // The id is appended to the tag so that each contact gets its own tag. The same pattern is
        // used for the other detail screens.
        this.showFragment(ContactDetailFragment.newInstance(id), "fragment_contact_detail$id", TransitionType.FALL_AWAY)
    }

    override fun openPrivacyPolicy() {
        val url = activity.getString(R.string.global_termsOfService_link)
        this.openUrl(url)
    }

    override fun openAbout() {
        this.openSecondaryFragment("fragment_about")
    }

    override fun openNewsFeedDetail(newsFeedId: String) {
        this.showFragment(NewsFeedDetailFragment.newInstance(newsFeedId), "fragment_news_feed_detail$newsFeedId", TransitionType.PUSH)
    }

    override fun openExperiences() {
        this.openSecondaryFragment("fragment_experiences")
    }

    override fun openMySchedule() {
        dispatchBottomNavItem(R.id.bottom_nav_my_schedule)
    }

    override fun openShareControlOnboarding(postOnboardingFragmentTag: String) {
        this.openSecondaryFragment("fragment_connect_onboarding_share_control", androidx.core.os.bundleOf("post_onboarding_fragment_tag" to postOnboardingFragmentTag))
    }

    override fun openFaqDetail(faqId: String) {
        this.openSecondaryFragment("fragment_faq_detail", androidx.core.os.bundleOf("faq_id" to faqId))
    }

    override fun openSpeakerDetail(speakerId: String) {
        this.showFragment(SpeakerDetailFragment.newInstance(speakerId), "fragment_speaker_detail$speakerId", TransitionType.FALL_AWAY)
    }

    override fun openSponsorDetail(sponsorId: String) {
        this.showFragment(SponsorDetailFragment.newInstance(sponsorId), "fragment_sponsor_detail$sponsorId", TransitionType.FALL_AWAY)
    }

    override fun openOfficeHoursConfirmation(sessionId: String) {
        this.openSecondaryFragment("fragment_office_hours_form")
    }

    override fun openSessionDetail(sessionId: String) {
        this.showFragment(SessionDetailFragment.newInstance(sessionId), "fragment_session_detail$sessionId", TransitionType.PUSH)
    }

    override fun openFaq() {
        this.openSecondaryFragment("fragment_faq")
    }

    override fun openFilterDrawer() {
        val drawerLayout = activity.drawerLayout
        // Opens whichever drawer holds the activity's containerView, rather than choosing a drawer
        // by gravity.
        drawerLayout.openDrawer(activity.containerView)
    }

    override fun openOfficeHoursTimes(request: OfficeHoursRequest) {
        this.openSecondaryFragment("fragment_office_hours_form")
    }

    override fun openFaqSearch() {
        this.showFragment(SearchFaqFragment.newInstance(), "fragment_faq_search", TransitionType.NONE)
    }

    /**
     * With 3 entries, popBackStack("root_fragment", 0) keeps the root entry and leaves a depth of
     * 1. At a depth of 1, the start drawer opens. The method returns true in every branch, so the
     * up event is always consumed.
     */
    override fun navigateUp(): Boolean {
        val drawer = activity.drawerLayout
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START)
        } else if (fragmentManager.backStackEntryCount <= 1) {
            drawer.openDrawer(Gravity.START)
        } else if (fragmentManager.backStackEntryCount > 1) {
            //Pop back to root.
            fragmentManager.popBackStack("root_fragment", 0)
        } else {
            activity.finish()
        }

        return true
    }

    private fun replaceRootFragment(fragment: BaseFragment, tag: String, transitionType: Navigator.TransitionType) {
        // POP_BACK_STACK_INCLUSIVE removes the old root and every detail screen above it. The new
        // root is then committed under the same name, which leaves a depth of 1. The pop is queued
        // before the commit, so it runs first.
        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        commitFragment(fragment, tag, "root_fragment", transitionType)
    }

    private fun showFragment(fragment: BaseFragment, tag: String, transitionType: Navigator.TransitionType) {
        // A null back-stack name places these entries above the root, so popping "root_fragment"
        // with flag 0 removes them.
        commitFragment(fragment, tag, null, transitionType)
    }

    override fun openTermsOfService() {
        val url = activity.getString(R.string.global_codeOfConduct_link)
        this.openUrl(url)
    }

    override fun openCodeOfConduct() {
        val url = activity.getString(R.string.global_privacyPolicy_link)
        this.openUrl(url)
    }

    private fun commitFragment(fragment: BaseFragment, tag: String, backStackName: String?, transitionType: Navigator.TransitionType) {

        // Every commit, root or detail, is added to the back stack. This is why the listener
        // treats a depth of 1 as "root only".
        fragmentManager.beginTransaction()
                .run {
                    this.setTransitionType(transitionType)
                    this.replace(activity.contentLayoutId, fragment, tag)
                    this.addToBackStack(backStackName)
                    this.commit()
                }

        // Expands the app bar without animation so that a new screen does not open under a
        // collapsed toolbar.
        activity.getAppBarLayout().setExpanded(true, false)

        // commit() is asynchronous, so the count logged here may not include the transaction just
        // committed.
        timber.log.Timber.d("Fragment added to back stack. Name: [${backStackName}], backStackCount: [${fragmentManager.backStackEntryCount}]")
    }


    /**
     * Attempt to select the BottomNavigationItem with the provided id.
     *
     * @param id The id of the MenuItem to hightlight in the bottom nav.
     */
    override fun selectBottomNavItem(@IdRes id: Int, tabIndex: Int?){
        // Trace: the same tab at depth 1 scrolls to top, and the same tab at depth above 1 pops to
        // the root. A different tab, or the same tab at depth 0, replaces the root and tracks the
        // screen. An id not matched in the when block does nothing.
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val backStackCount = fragmentManager.backStackEntryCount

        //if we are already on the same tab, scroll to top
        if (id == bottomNav.selectedItemId && backStackCount == 1) {

            //find current fragment ant, if it is scrollable, scroll to top
            fragmentManager.fragments
                    .firstOrNull{it is ScrollToTopable}?.let { it as? ScrollToTopable }?.scrollToTop()

        } else if (id == bottomNav.selectedItemId && backStackCount > 1) {
            //On same tab and on a sub screen -> pop to root
            fragmentManager.popBackStack("root_fragment", 0)

        } else {

            when (id) {
                R.id.bottom_nav_feeds -> {
                    showNewsFeed(tabIndex)
                    analyticsManager.trackScreen(activity, Screen.FEED_NEWS)
                }
                R.id.bottom_nav_map -> {
                    showMapFragment()
                    analyticsManager.trackScreen(activity, Screen.MAP)
                }
                R.id.bottom_nav_my_schedule -> {
                    showMyScheduleFragment()
                    analyticsManager.trackScreen(activity, Screen.MY_SCHEDULE)
                }
                R.id.bottom_nav_sessions -> {
                    showScheduleFragment()
                    analyticsManager.trackScreen(activity, Screen.SESSIONS)
                }
            }

        }

    }

    private fun dispatchBottomNavItem(@IdRes id: Int, tabIndex: Int? = null) {
        // Only the four bottom-nav ids are accepted, and any other id throws. Selection goes
        // through the activity instead of showing a fragment directly.
        when (id) {
            R.id.bottom_nav_feeds,
            R.id.bottom_nav_map,
            R.id.bottom_nav_my_schedule,
            R.id.bottom_nav_sessions -> {
                activity.selectNavItem(id, tabIndex)
            }
            else -> throw RuntimeException("Unrecognized bottom navigation item id.")
        }
    }

    /**
     * Navigate to the proper fragment based on the provided
     * routing tag.
     *
     * @param tag the routing tag identifying the fragment that
     * *              should be shown.
     */
    override fun openFragment(tag: String, bundle: Bundle?) {
        // Tags not listed here are ignored without error.
        when (tag) {
            "fragment_schedule" -> selectSessionsTab()
            "fragment_map" -> {
                // A null bundle or a missing "search_text" key both give an empty string.
                val url = bundle?.getString("search_text", "") ?: ""
                openMapSearch(url)
            }
            "fragment_news_feed" -> {
                // A null bundle gives a null tabIndex. A bundle without "tab_index" gives 0,
                // because Bundle.getInt defaults to 0.
                selectFeedsTab(bundle?.getInt("tab_index"))
            }
            "fragment_my_schedule" -> openMySchedule()
        }
    }

    /**
     * Route the provided deep link.
     *
     * @param path The deep link <code>Path</code> to be routed.
     */
    override fun routeDeepLink(path: DeepLinks.Path, id: String?) {
        timber.log.Timber.d("routeDeepLink($path, $id)")

        // For MAP, NEWS_FEED and SESSIONS, a null id opens the tab and a non-null id opens that
        // specific item. Paths not listed are only logged.
        when (path) {
            DeepLinks.Path.AUTHENTICATE,
            DeepLinks.Path.PROFILE -> activity.openAccountOrSignIn()

            DeepLinks.Path.MAP -> if (id == null) {
                dispatchBottomNavItem(R.id.bottom_nav_map)
            } else {
                openMapSearch(id)
            }

            DeepLinks.Path.MY_SCHEDULE -> dispatchBottomNavItem(R.id.bottom_nav_my_schedule)

            DeepLinks.Path.NEWS_FEED -> if (id == null) {
                dispatchBottomNavItem(R.id.bottom_nav_feeds)
            } else {
                openNewsFeedDetail(id)
            }

            // Selects the feeds tab and forwards 1 as the tabIndex for a new news feed fragment.
            DeepLinks.Path.NOTIFICATIONS_FEED -> dispatchBottomNavItem(R.id.bottom_nav_feeds, 1)

            DeepLinks.Path.OPEN_SOURCE_LIBRARIES -> showOpenSourceLicenses(activity)

            DeepLinks.Path.SESSIONS -> if (id == null) {
                dispatchBottomNavItem(R.id.bottom_nav_sessions)
            } else {
                openSessionDetail(id)
            }

            DeepLinks.Path.SESSION_CHECKIN -> openSessionCheckIn()

            else -> timber.log.Timber.e("Unable to route deep link path: $path")
        }
    }

    /**
     * putExtras runs after the "initial_fragment" extra is set, so an args key with that same name
     * would replace the tag. The request code lets the activity recognise the result when the
     * secondary screen returns.
     */
    private fun openSecondaryFragment(tag: String, args: Bundle? = null) {
        // Starts SecondaryNavActivity with the tag as initial_fragment. The request code
        // identifies the result when it returns.
        activity.startActivityForResult(
                activity.intentFor<SecondaryNavActivity>("initial_fragment" to tag).apply { args?.let { putExtras(it) } },
                PrimaryNavActivity.SECONDARY_ACTIVITY_REQUEST_CODE)
    }
}
