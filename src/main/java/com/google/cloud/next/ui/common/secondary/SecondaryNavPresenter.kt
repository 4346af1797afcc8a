/*
 * Routes every navigation request inside the secondary screen host to a fragment transaction or a
 * hand-off to the main screen. Tag strings arrive through openFragment, deep link paths through
 * routeDeepLink, and direct calls through the open* overrides, and most paths end in addFragment.
 * addFragment replaces the content view and pushes a back stack entry named "root_fragment" for
 * top-level screens or unnamed for drill-ins. navigateUp, handleBackPressed and the back stack
 * listener all read that stack to decide between popping and leaving the activity. Schedule
 * requests go to launchFragment, which uses the shared hasPendingResult flag to choose between
 * returning an activity result and starting the main activity.
 */
package com.google.cloud.next.ui.common.secondary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.cloud.next.R
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.ui.injection.AboutFragment
import com.google.cloud.next.checkin.SessionCheckInFragment
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.TabbedContainerFragment
import com.google.cloud.next.injection.ConnectViewModel
import com.google.cloud.next.injection.ContactsViewModel
import com.google.cloud.next.contactdetail.ContactDetailFragment
import com.google.cloud.next.connect.onboarding.ShareControlOnboardingFragment
import com.google.cloud.next.connect.onboarding.TermsOnboardingFragment
import com.google.cloud.next.experiences.ContentListViewModel
import com.google.cloud.next.faq.FaqDetailFragment
import com.google.cloud.next.faq.FaqFragment
import com.google.cloud.next.newsfeed.NewsFeedViewModel
import com.google.cloud.next.newsfeed.detail.NewsFeedDetailFragment
import com.google.cloud.next.officehours.OfficeHoursDetailFragment
import com.google.cloud.next.officehours.OfficeHoursFormFragment
import com.google.cloud.next.officehours.OfficeHoursTimeFragment
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.session.detail.SessionDetailFragment
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.myschedule.MyScheduleViewModel2
import com.google.cloud.next.agenda.viewmodel.SessionDateFragment
import com.google.cloud.next.tabs.SessionsViewModel
import com.google.cloud.next.survey.ui.SurveyFragment
import com.google.cloud.next.faq.search.SearchFaqFragment
import com.google.cloud.next.session.search.SessionSearchFragment
import com.google.cloud.next.speaker.search.SpeakerSearchFragment
import com.google.cloud.next.sponsorsearch.SponsorSearchFragment
import com.google.cloud.next.settings.SettingsFragment
import com.google.cloud.next.speakerdetail.SpeakerDetailFragment
import com.google.cloud.next.speakerlist.SpeakerTabsViewModel
import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment
import com.google.cloud.next.sponsors.viewmodel.SponsorListViewModel
import com.google.cloud.next.webview.WebViewFragment
import com.google.cloud.next.wifi.WifiFragment
import com.google.cloud.next.ui.profile.detail.ProfileDetailFragment
import com.google.cloud.next.util.setTransitionType
import timber.log.Timber
import javax.inject.Inject

/** Presents the secondary navigation items */
class SecondaryNavPresenter @Inject constructor(
  override val activity: SecondaryNavActivity,
  private val userRepository: UserRepository,
  sessionRepository: SessionRepository,
  scheduleRepository: SessionApi
) : SecondaryNavNavigator(sessionRepository, scheduleRepository, userRepository) {

  /**
   * Registered once, at construction. The listener only runs on later back stack changes, pops
   * included, so the Up icon tracks both addFragment and navigateUp but is not set before the
   * first change.
   */
  init {
    fragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
      override fun onBackStackChanged() {
        // Logged on every change; useful for checking the "root_fragment" naming that navigateUp
        // relies on.
        Timber.d("Secondary nav back stack count: %d", fragmentManager.backStackEntryCount)
        // With one entry or fewer, Up leaves the activity (see navigateUp), so a close icon is
        // shown. With deeper stacks Up pops, so a back arrow is shown. The threshold has to match
        // the `> 1` checks in navigateUp and onBackPressed.
        if (fragmentManager.backStackEntryCount <= 1) {
          activity.supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
          }
          // Both calls go through supportActionBar?, so with no action bar neither the icon nor
          // the description changes.
          activity.supportActionBar?.apply { setHomeActionContentDescription(R.string.global_close) }
        } else {
          activity.supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
          }
          activity.supportActionBar?.setHomeActionContentDescription(R.string.global_back)
        }
      }
    })
  }

  // Set when a fragment is opened by tag, so the next launch returns a result instead of starting an activity
  private var hasPendingResult = false

  /**
   * Top-level screen, reached from the "fragment_session_check_in" tag and the SESSION_CHECKIN
   * deep link; it never passes arguments.
   */
  private fun showSessionCheckIn() {
    addFragment(
        SessionCheckInFragment.newInstance(),
        "fragment_session_check_in",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Gates the add-contact tabs on onboarding. Until hasCompletedConnectOnboarding is true, the
   * terms onboarding screen is shown and is given "fragment_add_contact", the tag that was asked
   * for.
   */
  private fun showAddContact(args: Bundle? = null) {
    if (userRepository.hasCompletedConnectOnboarding()) {
      // The result is null only when args is null; a bundle without the key gives 0. With
      // bundleOf("tab_index" to 2) the tabs get 2, with an empty bundle 0, and with no bundle the
      // key is left out.
      val tabIndex = args?.getInt("tab_index", 0)
      val fragment = TabbedContainerFragment()
      val fragmentArgs = bundleOf("content_type" to ConnectViewModel::class.java)
      if (tabIndex != null) {
        fragmentArgs.putInt("tab_index", tabIndex)
      }
      fragment.arguments = fragmentArgs
      addFragment(
          fragment,
          "fragment_add_contact",
          "root_fragment",
          Navigator.TransitionType.NONE,
          false
      )
    } else {
      // Both showAddContact and showContacts use the same onboarding tag; they differ only in the
      // tag they hand over.
      addFragment(
          TermsOnboardingFragment.newInstance("fragment_add_contact"),
          "fragment_connect_onboarding_privacy_policy",
          "root_fragment",
          Navigator.TransitionType.NONE,
          false
      )
    }
  }

  /**
   * Same gating and tab index handling as showAddContact, but the tabbed container is given
   * ContactsViewModel as its content type.
   */
  private fun showContacts(args: Bundle? = null) {
    if (userRepository.hasCompletedConnectOnboarding()) {
      val tabIndex = args?.getInt("tab_index", 0)
      val fragment = TabbedContainerFragment()
      val fragmentArgs = bundleOf("content_type" to ContactsViewModel::class.java)
      if (tabIndex != null) {
        fragmentArgs.putInt("tab_index", tabIndex)
      }
      fragment.arguments = fragmentArgs
      addFragment(
          fragment,
          "fragment_contacts",
          "root_fragment",
          Navigator.TransitionType.NONE,
          false
      )
    } else {
      addFragment(
          TermsOnboardingFragment.newInstance("fragment_contacts"),
          "fragment_connect_onboarding_privacy_policy",
          "root_fragment",
          Navigator.TransitionType.NONE,
          false
      )
    }
  }

  /**
   * getBoolean already gives false for a missing key; the ?: false only covers a null bundle. The
   * entry is unnamed, so Up from the profile pops back to the last top-level screen.
   */
  private fun showProfile(args: Bundle?) {
    addFragment(
        ProfileDetailFragment.newInstance(
            args?.getBoolean("edit_mode_active") ?: false,
            args?.getBoolean("from_my_code_screen") ?: false
        ),
        "fragment_profile",
        null,
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * The bundle, null or not, goes to SurveyFragment.newInstance unchanged; the SESSION_SURVEY deep
   * link builds it with "session_time_id".
   */
  private fun showSurvey(args: Bundle?) {
    addFragment(
        SurveyFragment.newInstance(args),
        "fragment_survey",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Like showSurvey, the bundle is passed through unchanged, under a top-level entry.
   */
  private fun showWebView(args: Bundle?) {
    addFragment(
        WebViewFragment.newInstance(args),
        "fragment_web_view",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  override fun openFragment(tag: String, bundle: Bundle?) {
    // Set before dispatching so that any branch that ends in launchFragment, such as
    // "fragment_schedule", finishes with a result rather than starting an activity.
    hasPendingResult = true
    // An unknown tag adds nothing, yet hasPendingResult stays true until a later launchFragment
    // call consumes it.
    when (tag) {
      "fragment_web_view" -> showWebView(bundle)
      "fragment_schedule" -> launchFragment(tag)
      "fragment_contacts" -> showContacts(bundle)
      "fragment_experiences" -> openExperiences()
      "fragment_session_check_in" -> showSessionCheckIn()
      "fragment_about" -> openAbout()
      "fragment_wifi" -> openWifi()
      "fragment_add_contact" -> showAddContact(bundle)
      "fragment_survey" -> showSurvey(bundle)
      "fragment_partial_day_schedule" -> {
        // Both the bundle and the "partial_day" parcelable must be present; if either is missing,
        // nothing is shown.
        if (bundle != null) {
          val partialDay = bundle.getParcelable<ScheduleDateRange.PartialDay>("partial_day")
          if (partialDay != null) {
            showPartialDaySchedule(partialDay)
          }
        }
      }
      "fragment_office_hours_form" -> openOfficeHoursForm()
      "fragment_profile" -> showProfile(bundle)
      "fragment_session_detail" -> {
        // A missing bundle or key yields "", so the detail screen opens with an empty id under the
        // tag "fragment_session_detail".
        openSessionDetail(bundle?.getString("session_id", "") ?: "")
      }
      "fragment_settings" -> {
        openSettings()
      }
      "fragment_speakers" -> {
        openSpeakers()
      }
      "fragment_sponsors" -> {
        openSponsors()
      }
      "fragment_faq" -> {
        openFaq()
      }
      "fragment_faq_detail" -> openFaqDetail(bundle?.getString("faq_id", "") ?: "")
      "fragment_map" -> {
        // Defaults to "" here, while the MAP deep link may hand getMapFragment a null argument.
        showMap(bundle?.getString("search_text", "") ?: "")
      }
    }
  }

  override fun navigateUp(): Boolean {
    // Looked up before the branch but only used when the stack holds one entry or none.
    val parentIntent = NavUtils.getParentActivityIntent(activity)
    if (fragmentManager.backStackEntryCount > 1) {
      // Flag 0 is non-inclusive. Everything above the topmost "root_fragment" entry is popped and
      // that entry stays visible. When the top entry is itself that entry, it is popped alone.
      if (fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name == "root_fragment") {
        // Example: with entries [A "root_fragment", B "root_fragment"], only B is popped and A
        // shows again.
        fragmentManager.popBackStack()
      } else {
        // Example: with [A "root_fragment", B null, C null], both C and B are popped, leaving A.
        fragmentManager.popBackStack("root_fragment", 0)
      }
    } else {
      if (parentIntent == null) {
        // No parent activity is declared, so Up simply closes this activity.
        activity.finish()
      } else {
        // When the platform says the parent must be rebuilt in a new task, a fresh stack holding
        // only the parent is started; this branch does not call finish on this activity.
        if (NavUtils.shouldUpRecreateTask(activity, parentIntent)) {
          val taskStackBuilder = TaskStackBuilder.create(activity)
          taskStackBuilder.addNextIntent(parentIntent)
          taskStackBuilder.startActivities()
        } else {
          // CLEAR_TOP brings an existing parent instance forward and drops the activities above it
          // instead of stacking a second copy.
          parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
          activity.startActivity(parentIntent)
          activity.finish()
        }
      }
    }
    // Every branch counts as handled, so true is returned in all cases.
    return true
  }

  /**
   * Closes the drawer if it is open, otherwise runs [onBackPressed] while more than one entry is on
   * the back stack, or finishes the activity.
   */
  override fun handleBackPressed(onBackPressed: () -> Unit) {
    // The drawer check comes first, so Back closes an open filter drawer before touching the back
    // stack.
    val drawerLayout = activity.drawerLayout
    if (drawerLayout.isDrawerOpen(activity.containerView)) {
      drawerLayout.closeDrawer(activity.containerView)
    } else if (fragmentManager.backStackEntryCount > 1) {
      onBackPressed.invoke()
    } else {
      activity.finish()
    }
  }

  /**
   * Used by openFragment for "fragment_map"; the MAP deep link builds the same screen inline.
   */
  private fun showMap(searchPoiName: String?) {
    addFragment(
        getMapFragment(searchPoiName),
        "fragment_map",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Unlike the other detail openers, the tag is fixed rather than suffixed with the id, and the
   * entry is unnamed, so Up returns to the top-level screen below.
   */
  override fun openFaqDetail(faqId: String) {
    addFragment(
        FaqDetailFragment.newInstance(faqId),
        "fragment_faq_detail",
        null,
        Navigator.TransitionType.PUSH,
        false
    )
  }

  /**
   * Always opens the first tab; openFragment's bundle is not consulted for this tag.
   */
  override fun openExperiences() {
    val fragment = TabbedContainerFragment()
    val fragmentArgs = bundleOf("content_type" to ContentListViewModel::class.java)
    fragmentArgs.putInt("tab_index", 0)
    fragment.arguments = fragmentArgs
    addFragment(
        fragment,
        "fragment_experiences", "root_fragment",
        Navigator.TransitionType.NONE, false
    )
  }

  /**
   * Unnamed entry, so Up from the search pops back to the top-level screen it was opened from.
   */
  override fun openFaqSearch() {
    addFragment(
        SearchFaqFragment.newInstance(),
        "fragment_faq_search",
        null,
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Opens the same containerView that handleBackPressed checks, so Back closes it before anything
   * else.
   */
  override fun openFilterDrawer() {
    activity.drawerLayout.openDrawer(activity.containerView)
  }

  /**
   * The argument decides between a list and a detail screen. Detail screens opened here get the
   * name "root_fragment", unlike those from the open*Detail methods, so Up from a deep-linked
   * detail pops only that entry.
   */
  override fun routeDeepLink(path: DeepLinks.Path, argument: String?) {
    Timber.d("routeDeepLink($path, $argument)")
    when (path) {
      DeepLinks.Path.SPONSORS -> {
        // Sponsors tab or sponsor detail drill-in
        if (argument != null) {
          // The argument is used directly as the sponsor id.
          addFragment(
              SponsorDetailFragment.newInstance(argument),
              "fragment_sponsor_detail",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        } else {
          openSponsors()
        }
      }
      DeepLinks.Path.NEWS_FEED -> {
        // News feed tab or news feed detail drill-in
        if (argument == null) {
          // NEWS_FEED without an argument opens tab 0. NOTIFICATIONS_FEED below uses the same
          // container and tag but tab 1.
          val fragment = TabbedContainerFragment()
          val fragmentArgs = bundleOf("content_type" to NewsFeedViewModel::class.java)
          fragmentArgs.putInt("tab_index", 0)
          fragment.arguments = fragmentArgs
          addFragment(
              fragment,
              "fragment_news_feed",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        } else {
          addFragment(
              NewsFeedDetailFragment.newInstance(argument),
              "fragment_news_feed_detail",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        }
      }
      DeepLinks.Path.NOTIFICATIONS_FEED -> {
        val fragment = TabbedContainerFragment()
        val fragmentArgs = bundleOf("content_type" to NewsFeedViewModel::class.java)
        fragmentArgs.putInt("tab_index", 1)
        fragment.arguments = fragmentArgs
        addFragment(
            fragment,
            "fragment_news_feed",
            "root_fragment",
            Navigator.TransitionType.NONE,
            false
        )
      }
      DeepLinks.Path.MY_SCHEDULE -> {
        // My schedule tab
        if (userRepository.authState is AuthState.Authenticated) {
          val fragment = TabbedContainerFragment()
          fragment.arguments = bundleOf("content_type" to MyScheduleViewModel2::class.java)
          addFragment(
              fragment,
              "fragment_my_schedule",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        } else {
          // Go to schedule instead
          val fragment = TabbedContainerFragment()
          // No tab_index is put here, unlike the news feed and experiences containers.
          fragment.arguments = bundleOf("content_type" to SessionsViewModel::class.java)
          addFragment(
              fragment,
              "fragment_schedule",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        }
      }
      DeepLinks.Path.SESSIONS -> {
        // Sessions tab or session detail drill-in
        if (argument == null) {
          val fragment = TabbedContainerFragment()
          fragment.arguments = bundleOf("content_type" to SessionsViewModel::class.java)
          addFragment(
              fragment,
              "fragment_schedule",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        } else {
          addFragment(
              SessionDetailFragment.newInstance(argument),
              "fragment_session_detail",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        }
      }
      DeepLinks.Path.SPEAKERS -> {
        // Speakers tab or speaker detail drill-in
        if (argument == null) {
          openSpeakers()
        } else {
          addFragment(
              SpeakerDetailFragment.newInstance(argument),
              "fragment_speaker_detail",
              "root_fragment",
              Navigator.TransitionType.NONE,
              false
          )
        }
      }
      // A null argument reaches getMapFragment as is.
      DeepLinks.Path.MAP -> {
        // Map tab; optional argument is a POI name to search
        addFragment(
            getMapFragment(argument),
            "fragment_map",
            "root_fragment",
            Navigator.TransitionType.NONE,
            false
        )
      }
      DeepLinks.Path.FAQ -> openFaq()
      DeepLinks.Path.CONNECT_CONTACTS -> {
        // Contacts tab or contact detail drill-in
        val authState = userRepository.authState as? AuthState.Authenticated
        // The user must be Authenticated and have userContainsPii; otherwise the link is dropped
        // without a log. A contact detail opened here reuses the list's "fragment_contacts" tag.
        if (authState != null && authState.userContainsPii) {
          if (argument == null) {
            showContacts()
          } else {
            addFragment(
                ContactDetailFragment.newInstance(argument),
                "fragment_contacts",
                "root_fragment",
                Navigator.TransitionType.NONE,
                false
            )
          }
        }
      }
      DeepLinks.Path.CONNECT_ADD_CONNECTION -> {
        // Add contact screen
        val authState = userRepository.authState as? AuthState.Authenticated
        // Same condition as CONNECT_CONTACTS; add-contact still applies its own onboarding check
        // inside showAddContact.
        if (authState != null && authState.userContainsPii) {
          showAddContact()
        }
      }
      DeepLinks.Path.PURCHASE -> {
        // Purchase link
        toOutsideRegistration()
      }
      DeepLinks.Path.SETTINGS -> {
        // Settings
        openSettings()
      }
      DeepLinks.Path.ABOUT_APP -> openAbout()
      DeepLinks.Path.SESSION_CHECKIN -> showSessionCheckIn()
      DeepLinks.Path.EXPERIENCES -> openExperiences()
      DeepLinks.Path.PROFILE -> openProfile()
      // The argument may be null, and the bundle then holds a null "session_time_id".
      DeepLinks.Path.SESSION_SURVEY -> showSurvey(
          bundleOf(
              "session_time_id" to argument
          )
      )
      DeepLinks.Path.OFFICE_HOURS -> {
        // Office hours form
        openOfficeHoursForm()
      }
      DeepLinks.Path.OPEN_SOURCE_LIBRARIES -> {
        showOpenSourceLicenses(activity)
      }
      else -> Timber.e("Unable to route deep link path: $path")
    }
  }

  /**
   * Shows a fragment within a container activity.
   */
  private fun addFragment(
    fragment: BaseFragment,
    fragmentTag: String,
    backstackName: String?,
    transitionType: Navigator.TransitionType,
    popToRoot: Boolean
  ) {
    // Only openOfficeHoursConfirmation passes true.
    if (popToRoot) {
      // Pops the newest "root_fragment" entry and everything above it. The pop and the commit
      // below are both queued, so they run in that order.
      fragmentManager.popBackStack("root_fragment", POP_BACK_STACK_INCLUSIVE)
    }

    fragmentManager.beginTransaction()
        .also { tx ->
          tx.setTransitionType(transitionType)
          // Top-level screens share the back stack name "root_fragment", while drill-ins pass
          // null. That lets navigateUp pop straight back to the most recent top-level screen.
          tx.replace(activity.contentLayoutId, fragment, fragmentTag)
          // A null name gives an unnamed entry, which navigateUp's named pop skips over.
          tx.addToBackStack(backstackName)
          tx.commit()
        }
    // Runs after every transaction, asking setupToolbar's result for the expanded state with false
    // as the second argument.
    activity.setupToolbar().setExpanded(true, false)
    Timber.d("Fragment added to back stack. Name: [$backstackName], backStackCount: [${fragmentManager.backStackEntryCount}]")
  }

  override fun openOfficeHoursForm() {
    addFragment(
        OfficeHoursFormFragment.newInstance(),
        "fragment_office_hours_form",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Example: with [form "root_fragment", times null], both entries are popped first, so the
   * confirmation replaces the whole office hours flow as a single top-level entry.
   */
  override fun openOfficeHoursConfirmation(sessionId: String) {
    addFragment(
        OfficeHoursDetailFragment.newInstance(sessionId),
        "fragment_office_hours_confirmation" + sessionId,
        "root_fragment",
        Navigator.TransitionType.PUSH,
        true
    )
  }

  /**
   * The id is appended to the tag, so "abc" gives "fragment_contact_detailabc" and each contact
   * gets its own tag.
   */
  override fun openContactDetail(id: String) {
    addFragment(
        ContactDetailFragment.newInstance(id),
        "fragment_contact_detail" + id,
        null,
        Navigator.TransitionType.PUSH,
        false
    )
  }

  /**
   * The link comes from string resources and is handed to openUrl; no fragment transaction takes
   * place.
   */
  override fun openPrivacyPolicy() {
    val privacyPolicyUrl =
      activity.getString(R.string.global_privacyPolicy_link)
    openUrl(privacyPolicyUrl)
  }

  /**
   * An existing "fragment_about" instance is reused if the fragment manager still holds one;
   * otherwise a new one is created.
   */
  override fun openAbout() {
    addFragment(
        fragmentManager.findFragmentByTag("fragment_about") as BaseFragment?
          ?: AboutFragment.newInstance(),
        "fragment_about", "root_fragment",
        Navigator.TransitionType.NONE, false
    )
  }

  /**
   * Same resource-to-openUrl path as openPrivacyPolicy.
   */
  override fun openTermsOfService() {
    val termsOfServiceUrl = activity.getString(R.string.global_termsOfService_link)
    openUrl(termsOfServiceUrl)
  }

  /**
   * Reuses a held "fragment_wifi" instance, like openAbout.
   */
  override fun openWifi() {
    addFragment(
        fragmentManager.findFragmentByTag("fragment_wifi") as BaseFragment?
          ?: WifiFragment.newInstance(),
        "fragment_wifi",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Reuses a held "fragment_faq" instance, otherwise creates one with FaqFragment.create().
   */
  override fun openFaq() {
    addFragment(
        fragmentManager.findFragmentByTag("fragment_faq") as BaseFragment?
          ?: FaqFragment.create(),
        "fragment_faq",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Does not set hasPendingResult, so whether this returns a result or starts the main activity
   * depends on whether an earlier openFragment call left the flag set.
   */
  override fun openMySchedule() {
    launchFragment("fragment_my_schedule", null)
  }

  /**
   * A per-id tag with no transition, unlike the other drill-ins, which PUSH.
   */
  override fun openNewsFeedDetail(newsFeedId: String) {
    addFragment(
        NewsFeedDetailFragment.newInstance(newsFeedId),
        "fragment_news_feed_detail" + newsFeedId,
        null,
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * Same resource-to-openUrl path as openPrivacyPolicy.
   */
  override fun openCodeOfConduct() {
    val codeOfConductUrl = activity.getString(R.string.global_codeOfConduct_link)
    openUrl(codeOfConductUrl)
  }

  /**
   * Unnamed drill-in, like the FAQ and session searches.
   */
  override fun openSponsorSearch() {
    addFragment(
        SponsorSearchFragment.newInstance(),
        "fragment_sponsor_search",
        null,
        Navigator.TransitionType.NONE,
        false
    )
  }

  override fun openSessionSearch() {
    addFragment(
        SessionSearchFragment.newInstance(),
        "fragment_session_search",
        null,
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * No tab_index is given, and the tabbed container is given SpeakerTabsViewModel as its content
   * type.
   */
  override fun openSpeakers() {
    val fragment = TabbedContainerFragment()
    fragment.arguments = bundleOf("content_type" to SpeakerTabsViewModel::class.java)
    addFragment(
        fragment,
        "fragment_speakers",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /**
   * The tag is suffixed with the speaker id, and the entry is unnamed so Up pops back to the
   * speakers list.
   */
  override fun openSpeakerDetail(speakerId: String) {
    addFragment(
        SpeakerDetailFragment.newInstance(speakerId),
        "fragment_speaker_detail" + speakerId,
        null,
        Navigator.TransitionType.PUSH,
        false
    )
  }

  /**
   * The tag given here is passed to the onboarding fragment as its post-onboarding target.
   */
  override fun openShareControlOnboarding(postOnboardingFragmentTag: String) {
    addFragment(
        ShareControlOnboardingFragment.newInstance(postOnboardingFragmentTag),
        "fragment_connect_onboarding_share_control",
        null,
        Navigator.TransitionType.PUSH,
        false
    )
  }

  /**
   * Goes through openFragment rather than showSurvey so that hasPendingResult is set as well.
   */
  override fun openSurvey(bundle: Bundle) {
    openFragment("fragment_survey", bundle)
  }

  /**
   * Packs both flags under the keys showProfile reads back, then goes through openFragment.
   */
  override fun openProfile(editModeActive: Boolean, fromMyCodeScreen: Boolean) {
    openFragment(
        "fragment_profile",
        bundleOf(
            "edit_mode_active" to editModeActive,
            "from_my_code_screen" to fromMyCodeScreen
        )
    )
  }

  override fun openSettings() {
    addFragment(
        fragmentManager.findFragmentByTag("fragment_settings") as BaseFragment?
          ?: SettingsFragment.newInstance(),
        "fragment_settings",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  /** Show a partial day schedule with the given partial day */
  private fun showPartialDaySchedule(partialDay: ScheduleDateRange.PartialDay) {
    // If a "fragment_partial_day_schedule" instance is already held, it is reused and the new
    // partialDay is not applied to it.
    addFragment(
      fragmentManager.findFragmentByTag("fragment_partial_day_schedule") as BaseFragment?
        ?: SessionDateFragment.newInstance(partialDay),
      "fragment_partial_day_schedule",
      "root_fragment",
      Navigator.TransitionType.NONE,
      false
    )
  }

  override fun openOfficeHoursTimes(
    request: OfficeHoursRequest
  ) {
    // The tag is suffixed with request.track.value, so each track gets its own entry tag; the
    // unnamed entry lets confirmation's pop remove it.
    addFragment(
      OfficeHoursTimeFragment.newInstance(request),
      "fragment_office_hours_select_time" + request.track.value,
      null,
      Navigator.TransitionType.PUSH,
      false
    )
  }

  override fun openSessionDetail(sessionId: String) {
    // Per-id tag with PUSH. The "fragment_session_detail" route in openFragment calls this, so its
    // tag also carries the id.
    addFragment(
        SessionDetailFragment.newInstance(sessionId),
        "fragment_session_detail" + sessionId,
        null,
        Navigator.TransitionType.PUSH,
        false
    )
  }

  override fun openSponsors() {
    val fragment = TabbedContainerFragment()
    fragment.arguments = bundleOf("content_type" to SponsorListViewModel::class.java)
    // The container is given SponsorListViewModel as its content type; used both directly and by
    // SPONSORS deep links without an argument.
    addFragment(
        fragment,
        "fragment_sponsors",
        "root_fragment",
        Navigator.TransitionType.NONE,
        false
    )
  }

  override fun openSponsorDetail(sponsorId: String) {
    // Per-id tag and unnamed entry, so Up returns to the sponsor list; the deep link version
    // instead uses a named entry.
    addFragment(
        SponsorDetailFragment.newInstance(sponsorId),
        "fragment_sponsor_detail" + sponsorId,
        null,
        Navigator.TransitionType.PUSH,
        false
    )
  }

  override fun openSpeakerSearch() {
    // Unnamed drill-in with no transition.
    addFragment(
        SpeakerSearchFragment.newInstance(),
        "fragment_speaker_search",
        null,
        Navigator.TransitionType.NONE,
        false
    )
  }

  private fun launchFragment(fragmentTag: String, query: String? = null) {
    // Carries the target tag under "initial_fragment", plus "search_text" only when a query is
    // given. Started, it opens the main screen, which shows the fragment of that tag.
    val mainIntent = Intent(activity, PrimaryNavActivity::class.java)
    mainIntent.putExtra("initial_fragment", fragmentTag)
    if (query != null) {
      mainIntent.putExtra("search_text", query)
    }
    // The flag is cleared before finishing, so only one launch consumes it; the intent becomes the
    // result data for whichever activity started this one.
    if (hasPendingResult) {
      hasPendingResult = false
      activity.setResult(Activity.RESULT_OK, mainIntent)
      activity.finish()
    } else {
      // Without a pending result, the main activity is started and this one finishes, leaving the
      // main screen in front.
      activity.startActivity(mainIntent)
      activity.finish()
    }
  }

  companion object {
    /**
     * Same value as FragmentManager.POP_BACK_STACK_INCLUSIVE, so addFragment's pop also removes
     * the named entry itself.
     */
    private const val POP_BACK_STACK_INCLUSIVE = 1
  }
}
