/*
 * Hosts the main screen: a navigation drawer, a bottom navigation bar, an event picker list and a
 * content container, with most UI state driven by streams and LiveData from the view model.
 * initViewModel obtains the view model first. subscribeToEvents then routes each of its streams to
 * a small UI method, such as menu item visibility, the profile section, the event list or the
 * upgrade and alert dialogs, before asking it to check the version, onboarding and feed. onCreate
 * wires click, drawer and bottom navigation listeners and opens an initial fragment or deep link
 * only when there is no saved state. Drawer and bottom bar choices become calls on the injected
 * navigator, usually paired with an analytics screen or event, and pendingNavItemId links
 * selectNavItem with the bottom navigation listener.
 */
package com.google.cloud.next.ui.common.primary

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.ScreenHost
import com.google.cloud.next.appbar.SearchBaseActivity
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.content.UserData
import com.google.cloud.next.event.EventAdapter
import com.google.cloud.next.event.EventData
import com.google.cloud.next.ui.dialog.ConfirmDialogFragment
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.data.versions.ForceUpgrade
import com.google.cloud.next.data.versions.RecommendUpgrade
import com.google.cloud.next.data.versions.VersionCheckResult
import com.google.cloud.next.ui.common.view.AttendeeTypeCollectionView
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.consumeAllTouchEvents
import com.google.cloud.next.util.disappear
import com.google.cloud.next.util.getContextMessage
import com.google.cloud.next.util.hide
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setMenuItemVisible
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.show
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import javax.inject.Inject
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.intentFor

/**
 * The main Activity for the app, which hosts a Navigation Drawer with list entries, a bottom
 * navigation and a FrameLayout container for hosting Fragments.
 */
class PrimaryNavActivity :
  SearchBaseActivity(),
  NavigationView.OnNavigationItemSelectedListener,
  ScreenHost {

  /**
   * Set only in initViewModel from the view model factory; every subscription, listener and
   * observer below reads it, so initViewModel must have run before any of them is used.
   */
  private lateinit var primaryViewModel: PrimaryNavView

  override fun initViewModel() {
    super.initViewModel()
    primaryViewModel = ViewModelProviders.of(this, viewModelFactory).get(PrimaryViewModel::class.java)
  }

  /**
   * The filter container, which containerView also looks up; onSaveInstanceState asks the drawer
   * layout whether this view is open.
   */
  override val containerId: Int get() = R.id.primary_filter_container

  override val contentLayoutId: Int get() = R.id.primary_container

  override val layoutId: Int get() = R.layout.activity_primary_nav

  /**
   * Looked up with findViewById on each access rather than cached, as are most views in this
   * class.
   */
  override val drawerLayout: DrawerLayout
    get() = findViewById(ViewIds.drawer_layout)

  /**
   * Receives the navigation requests from this activity: drawer items, bottom navigation, deep
   * links, back presses, sign-in intents and fragment opens.
   */
  @Inject
  lateinit var navigate: BasePrimaryNavPresenter

  @Inject
  lateinit var configStore: UserPreferences

  @Inject
  lateinit var sessionStore: UserRepository

  @Inject
  lateinit var analyticsManager: AnalyticsTracker

  /**
   * Created in setupEventList during onCreate; updateEventList submits new lists to it, and
   * tapping an item asks the view model to switch to that event.
   */
  private lateinit var eventListAdapter: EventAdapter

  /**
   * Last value from canReserveMeetings. It stays false until the first emission, so tapping office
   * hours before then shows the meeting-limit dialog rather than the form.
   */
  private var officeHoursEnabled = false

  /**
   * Item id handed to the navigator together with the next bottom navigation selection.
   */
  private var pendingNavItemId: Int? = null

  /**
   * Each subscription forwards one view model stream to one UI method and is added to disposables.
   */
  @Suppress("LongMethod")
  override fun subscribeToEvents() {
    super.subscribeToEvents()
    disposables.addAll(
      primaryViewModel.forcedUpgrades()
        .applyCommonSchedulers()
        .subscribe(this::showVersionCheckActionDialog),
      primaryViewModel.recommendedUpgrades()
        .applyCommonSchedulers()
        .subscribe(this::showVersionCheckActionDialog),
      primaryViewModel.getSignInIntent()
        .applyCommonSchedulers()
        .subscribe {
          // Sign-in is tracked as a screen view before the navigator starts the emitted intent.
          analyticsManager.trackScreen(this, AnalyticsTracker.Screen.SIGN_IN)
          navigate.startIntent(it)
        },
      primaryViewModel.observeAuthState()
        .applyCommonSchedulers()
        .subscribe(this::handleUserAuthState),
      primaryViewModel.onboardingNeeded()
        .applyCommonSchedulers()
        .subscribe {
          leaveToStartScreen()
        },
      primaryViewModel.feedsTabRequests()
        .applyCommonSchedulers()
        .subscribe {
          selectFeedsTabFromLambda()
        },
      primaryViewModel.alerts
        .applyCommonSchedulers()
        .subscribe {
          // Alerts from the view model and the office hours error in onNavigationItemSelected both
          // go through showAlert2.
          showAlert2(it)
        },
      primaryViewModel.actionHandler()
        .applyCommonSchedulers()
        .subscribe {
          // The emitted value is a callback, which showLoginDialog calls later with the dialog's
          // answer.
          showLoginDialog(it)
        },
      primaryViewModel.selectedItem()
        .applyCommonSchedulers()
        .subscribe {
          showSelectedEvent(it)
        },
      primaryViewModel.observeLocaleChanges()
        .applyCommonSchedulers()
        .subscribe {
          // A locale change rebuilds the activity from scratch, so its views and resources are
          // loaded again.
          restartActivity()
        },
      primaryViewModel.canReserveSessions()
        .applyCommonSchedulers()
        .subscribe {
          updateBottomNavSection(it)
        },
      primaryViewModel.wifiVisible()
        .applyCommonSchedulers()
        .subscribe {
          setNavItemVisible(R.id.nav_wifi, it)
        },
      primaryViewModel.registerVisible()
        .applyCommonSchedulers()
        .subscribe {
          setNavItemVisible(R.id.nav_register, it)
        },
      primaryViewModel.connectVisible()
        .applyCommonSchedulers()
        .subscribe {
          setNavItemVisible(R.id.nav_connect, it)
        },
      primaryViewModel.badgeCount()
        .applyCommonSchedulers()
        .subscribe {
          updateNavConnectBadge(it)
        },
      primaryViewModel.officeHoursVisible()
        .applyCommonSchedulers()
        .subscribe {
          setNavItemVisible(R.id.nav_office_hours, it)
        },
      primaryViewModel.experiencesVisible()
        .applyCommonSchedulers()
        .subscribe {
          setNavItemVisible(R.id.nav_experiences, it)
        },
      primaryViewModel.sessionCheckInVisible()
        .applyCommonSchedulers()
        .subscribe {
          setNavItemVisible(R.id.nav_session_check_in, it)
        },
      primaryViewModel.officeHoursTitle()
        .applyCommonSchedulers()
        .subscribe {
          updateOfficeHoursTitle(it)
        },
      primaryViewModel.canReserveMeetings()
        .applyCommonSchedulers()
        .subscribe {
          // Only stored here; it is read when the office hours drawer item is tapped.
          officeHoursEnabled = it
        },
      primaryViewModel.eventList()
        .applyCommonSchedulers()
        .subscribe {
          updateEventList(it)
        },
      primaryViewModel.eventListVisible()
        .applyCommonSchedulers()
        .subscribe {
          // true shows the event list and false hides it; see animateEventListToggle.
          animateEventListToggle(it)
        }
    )

    // Issued after the subscriptions above exist, so any results the streams emit in response
    // already have a subscriber here.
    primaryViewModel.checkVersion()
    primaryViewModel.checkOnboardingNeeded()
    primaryViewModel.refreshFeed()
  }

  /**
   * Opens onboarding and finishes this activity, so back does not return to the main screen.
   */
  private fun leaveToStartScreen() {
    navigate.openOnboarding()
    finish()
  }

  private fun closeNavDrawer() {
    getNavDrawerLayout().closeDrawer(GravityCompat.START)
  }

  /**
   * Shows the login-required confirmation under the tag "login" and passes its boolean answer,
   * together with the navigator, to the callback from actionHandler. The answer subscription joins
   * disposables.
   */
  private fun showLoginDialog(callback: (Boolean, Navigator) -> Unit) {
    val dialog = ConfirmDialogFragment.newLoginRequiredInstance()
    dialog.show(supportFragmentManager, "login")
    disposables.add(
      dialog.confirmResult
        .subscribe {
          callback(it, navigate)
        }
    )
  }

  public override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    super.onActivityResult(requestCode, resultCode, data)

    // We finished the secondary activity and want to show the desired fragment in the container
    if (requestCode == SECONDARY_ACTIVITY_REQUEST_CODE &&
      resultCode == Activity.RESULT_OK &&
      data != null
    ) {
      val initialFragmentTag = data.getStringExtra(EXTRA_INITIAL_FRAGMENT)
      timber.log.Timber.d("SECONDARY_ACTIVITY_REQUEST_CODE INITIAL_FRAGMENT: $initialFragmentTag")
      navigate.openFragment(initialFragmentTag ?: "", data.extras)
    }
  }

  public override fun onBackPressed() {
    // Default back handling is passed as a lambda for the navigator to call, so the navigator
    // decides when the activity itself handles back.
    navigate.handleBackPressed {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The overlay swallows all touches so nothing underneath reacts while it is present;
    // handleUserAuthState shows it only in the Unauthenticated state.
    findViewById<FrameLayout>(ViewIds.loading_overlay).consumeAllTouchEvents()
    findViewById<View>(ViewIds.login_button).setOnClickListener {
      primaryViewModel.startSignIn()
      analyticsManager.trackEvent(AnalyticsTracker.SignInClickedEvent())
    }

    findViewById<View>(ViewIds.event_select_container).setOnClickListener {
      primaryViewModel.toggleEventList()
    }

    setupDrawerListeners()
    // On a fresh start this selects the feeds tab, which already goes through the bottom
    // navigation listener and the navigator.
    setupBottomNavigation(savedInstanceState)
    setupEventList()

    // A tag in the launching intent opens that fragment only on a fresh start; after recreation
    // this code does not open it a second time.
    val initialFragmentTag = intent.getStringExtra(EXTRA_INITIAL_FRAGMENT)
    if (savedInstanceState == null && initialFragmentTag != null) {
      navigate.openFragment(initialFragmentTag, intent.extras)
    }

    // Runs asynchronously, on a fresh start only, as the initial fragment. A null result, a
    // missing link, or a link DeepLinks cannot parse is ignored.
    if (savedInstanceState == null) FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener { linkData ->
      linkData?.link?.let { uri ->
        DeepLinks.parse(uri)?.let { (deepLink, data) ->
          navigate.routeDeepLink(deepLink, data)
        }
      }
    }

    // A plain URI in the launching intent is routed through onNewIntent, the same path used for
    // intents delivered later.
    if (savedInstanceState == null && intent.data != null) {
      // navigate to deep link first
      onNewIntent(intent)
    }
    timber.log.Timber.d("Version code: 74\nVersion name: 2.4.0-full")
  }

  private fun setupEventList() {
    eventListAdapter = EventAdapter { primaryViewModel.switchEvent(it) }
    findViewById<RecyclerView>(ViewIds.events).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(ViewIds.events).adapter = eventListAdapter
  }

  /**
   * Routes the URI of an incoming intent through DeepLinks.parse. An intent without data, or a URI
   * that does not parse, is ignored, and the activity's own intent is not replaced here.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    intent.data?.let { uri ->
      val target = DeepLinks.parse(uri)
      target?.let { (deepLink, data) ->
        navigate.routeDeepLink(deepLink, data)
      }
    }
  }

  public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)

    // Reopens the filter drawer through the navigator if it was open when state was saved; a
    // missing key reads as false.
    if (savedInstanceState.getBoolean(SAVED_IS_FILTER_DRAWER_OPEN, false)) {
      navigate.openFilterDrawer()
    }
  }

  public override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Records whether the drawer holding containerView is open; onRestoreInstanceState reads the
    // same key.
    outState.putBoolean(SAVED_IS_FILTER_DRAWER_OPEN, getNavDrawerLayout().isDrawerOpen(containerView))
  }

  fun getAppBarLayout(): AppBarLayout = findViewById(ViewIds.app_bar_layout)

  /**
   * Starts sign-in while the login button is shown, otherwise opens the account screen.
   */
  fun openAccountOrSignIn() {
    // The login button's visibility stands in for the auth state, because handleUserAuthState
    // shows it only for a Guest.
    if (findViewById<Button>(ViewIds.login_button).visibility == View.VISIBLE) {
      primaryViewModel.startSignIn()
    } else {
      navigate.openProfile()
    }
  }

  override val navigatorOrNull: Navigator? get() = navigate

  override val floatingActionButton: FloatingActionButton? get() = findViewById(ViewIds.fab)

  override val tabLayout: TabLayout get() = findViewById(ViewIds.tabs)

  override val supportFragmentManager2: FragmentManager get() = supportFragmentManager

  private fun handleUserAuthState(authState: AuthState) {
    // The overlay is present only while Unauthenticated. For Authenticated the PII flag is negated
    // on the way into updateUserSection: a user with PII passes false and one without passes true.
    findViewById<FrameLayout>(ViewIds.loading_overlay).setPresent(authState is AuthState.Unauthenticated)

    if (authState is AuthState.Authenticated) {
      updateUserSection(authState.user, !authState.userContainsPii)
      findViewById<View>(ViewIds.login_button).setPresent(false)
    } else if (authState is AuthState.Unauthenticated) {
      updateUserSection(profile = null, userContainsPii = true)
      findViewById<View>(ViewIds.login_button).setPresent(false)
    } else if (authState is AuthState.Guest) {
      updateUserSection(profile = null, userContainsPii = false)
      findViewById<View>(ViewIds.login_button).setPresent(true)
    }
  }

  /**
   * Fills the drawer footer from the profile or clears it, then styles name and email through
   * updateProfileSection. Unauthenticated (null, true) clears the footer, disables it and ends in
   * updateProfileSection(true). Guest (null, false) clears the footer, hides the profile info and
   * indicator and returns early. Authenticated with PII (user, false) fills the fields and ends
   * with transparent backgrounds. Authenticated without PII (user, true) fills the fields, then
   * updateProfileSection(true) puts back the placeholder photo, hides the indicator and greys the
   * backgrounds.
   */
  private fun updateUserSection(
    profile: UserData?,
    userContainsPii: Boolean,
  ) {
    if (profile == null) {
      findViewById<ImageView>(ViewIds.profile_photo).setImageDrawable(null)
      findViewById<TextView>(ViewIds.profile_name).text = ""
      findViewById<TextView>(ViewIds.profile_email).text = ""

      // clear attendee type badges
      findViewById<AttendeeTypeCollectionView>(ViewIds.profile_vip_badges).displayBadges(emptyList())

      findViewById<ConstraintLayout>(ViewIds.nav_footer).isEnabled = false // clicking not allowed

      // Hide the profile info and the open-profile indicator
      if (!userContainsPii) {
        findViewById<Group>(ViewIds.nav_drawer_profile_info).disappear()
        findViewById<ImageView>(ViewIds.open_profile_indicator).disappear()
        // Returning here skips updateProfileSection, so the text backgrounds keep whatever the
        // previous state set.
        return
      }
    } else {
      // A blank URL gets the placeholder drawable directly; otherwise the image loads with that
      // placeholder and is cropped to a circle.
      if (profile.profilePhotoUrl.isNotBlank()) {
        findViewById<ImageView>(ViewIds.profile_photo).loadImage(
          url = profile.profilePhotoUrl,
          hasPlaceholder = true,
          placeholderResId = R.drawable.profile_image,
          transformations = listOf(CropCircleTransformation())
        )
      } else {
        findViewById<ImageView>(ViewIds.profile_photo).setImageDrawable(
          ContextCompat.getDrawable(this, R.drawable.profile_image)
        )
      }

      findViewById<TextView>(ViewIds.profile_name).text = profile.name
      findViewById<TextView>(ViewIds.profile_email).text = profile.email

      // Types with no badge are dropped, duplicates are removed and at most two are kept. For
      // example, types mapping to [X, none, X, Y, Z] show X and Y.
      findViewById<AttendeeTypeCollectionView>(ViewIds.profile_vip_badges).displayBadges(
        profile.attendeeTypes
          .mapNotNull { AttendeeTypeBadge.fromAttendeeType(it) }
          .distinct()
          .take(2)
      )

      // The listener is only set while a profile exists; with no profile the footer is disabled
      // instead, which stops clicks without removing the listener.
      findViewById<ConstraintLayout>(ViewIds.nav_footer).setOnClickListener {
        primaryViewModel.openAccount()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.ACCOUNT)
        analyticsManager.trackEvent(AnalyticsTracker.ProfileOpenEvent())
      }

      findViewById<ConstraintLayout>(ViewIds.nav_footer).isEnabled = true // clicking allowed

      findViewById<Group>(ViewIds.nav_drawer_profile_info).show()
      findViewById<ImageView>(ViewIds.open_profile_indicator).show()
    }
    updateProfileSection(userContainsPii)
  }

  /**
   * Sets the accessibility reading order of the bottom tabs: feeds, sessions, my schedule when
   * shown, then map. accessibilityTraversalBefore exists only from API 22, so older devices keep
   * the default order.
   */
  private fun setAccessibilityOrder(hasMySchedule: Boolean) {
    if (Build.VERSION.SDK_INT >= 22) {
      findViewById<View>(R.id.bottom_nav_feeds)
        .accessibilityTraversalBefore = R.id.bottom_nav_sessions
      if (hasMySchedule) {
        findViewById<View>(R.id.bottom_nav_sessions)
          .accessibilityTraversalBefore = R.id.bottom_nav_my_schedule
        findViewById<View>(R.id.bottom_nav_my_schedule)
          .accessibilityTraversalBefore = R.id.bottom_nav_map
      } else {
        findViewById<View>(R.id.bottom_nav_sessions)
          .accessibilityTraversalBefore = R.id.bottom_nav_map
      }
    }
  }

  /**
   * Hiding my schedule while it is selected moves the selection to sessions, so the bar never
   * rests on a hidden item. The accessibility chain is then rebuilt to include or skip that tab.
   */
  private fun updateBottomNavSection(hasMySchedule: Boolean) {
    findViewById<BottomNavigationView>(ViewIds.bottom_navigation).setMenuItemVisible(R.id.bottom_nav_my_schedule, hasMySchedule)
    if (!hasMySchedule &&
      findViewById<BottomNavigationView>(ViewIds.bottom_navigation).selectedItemId ==
      R.id.bottom_nav_my_schedule
    ) {
      selectNavItem(R.id.bottom_nav_sessions)
    }
    setAccessibilityOrder(hasMySchedule)
  }

  /**
   * The id must exist in the drawer menu, because every caller uses the result as non-null.
   */
  private fun findNavMenuItem(id: Int): MenuItem {
    val navigationDrawer = findViewById<NavigationView>(ViewIds.nav_drawer)
    return navigationDrawer.menu.findItem(id)
  }

  /**
   * true shows the profile info with a placeholder photo and grey name and email backgrounds, and
   * hides the open-profile indicator. false only makes both backgrounds transparent and leaves the
   * rest as updateUserSection set it.
   */
  private fun updateProfileSection(isLoggedIn: Boolean) {
    if (isLoggedIn) {
      findViewById<Group>(ViewIds.nav_drawer_profile_info).show()
      findViewById<ImageView>(ViewIds.open_profile_indicator).disappear()
      findViewById<ImageView>(ViewIds.profile_photo).setImageDrawable(
        ContextCompat.getDrawable(this, R.drawable.profile_image)
      )
      findViewById<TextView>(ViewIds.profile_name).backgroundColor = ContextCompat.getColor(this, R.color.grey)
      findViewById<TextView>(ViewIds.profile_email).backgroundColor = ContextCompat.getColor(this, R.color.light_grey)
    } else {
      findViewById<TextView>(ViewIds.profile_name).backgroundColor =
        ContextCompat.getColor(
          this,
          android.R.color.transparent
        )
      findViewById<TextView>(ViewIds.profile_email).backgroundColor =
        ContextCompat.getColor(
          this,
          android.R.color.transparent
        )
    }
  }

  // The search input replaces the bottom navigation while a search screen is shown.
  override fun setSearchInputVisible(visible: Boolean) = setBottomNavigationVisible(!visible)

  override fun setAppBarExpanded(expanded: Boolean) = getAppBarLayout().setExpanded(expanded)

  /**
   * The container's bottom padding follows the bar so content is not covered:
   * bottom_navigation_height while visible, 0 while gone. The other three paddings are kept.
   */
  fun setBottomNavigationVisible(visible: Boolean) {
    val container = findViewById<ViewGroup>(ViewIds.primary_container)
    container.setPadding(
      container.paddingLeft,
      container.paddingTop,
      container.paddingRight,
      if (visible) resources.getDimensionPixelSize(R.dimen.bottom_navigation_height) else 0
    )
    findViewById<View>(ViewIds.bottom_navigation).visibility = if (visible) View.VISIBLE else View.GONE
  }

  /**
   * Locked means held closed; unlocked restores normal opening by swipe or call.
   */
  override fun setDrawerLocked(locked: Boolean) {
    if (locked) {
      findViewById<DrawerLayout>(ViewIds.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    } else {
      findViewById<DrawerLayout>(ViewIds.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
  }

  fun getNavDrawerLayout(): DrawerLayout = findViewById(ViewIds.drawer_layout)

  override val containerView: View get() = findViewById(ViewIds.primary_filter_container)

  private fun updateOfficeHoursTitle(state: MessageResource) {
    // The title is the MessageResource resolved against this context.
    findNavMenuItem(R.id.nav_office_hours).title = getContextMessage(state)
  }

  private fun setNavItemVisible(
    id: Int,
    visible: Boolean,
  ) {
    findNavMenuItem(id).isVisible = visible
  }

  private fun showSelectedEvent(it: EventData) {
    findViewById<TextView>(ViewIds.selected_event_name).text = it.name
    it.slug
  }

  /**
   * The listener forwards the selected id together with any pending id from selectNavItem, then
   * clears it, so a pending id applies to one selection at most. Returning true lets the bar mark
   * the item as selected. On a fresh start feeds is selected and the accessibility order leaves
   * out my schedule until canReserveSessions emits.
   */
  private fun setupBottomNavigation(savedInstanceState: Bundle?) {
    findViewById<BottomNavigationView>(ViewIds.bottom_navigation)
      .setOnNavigationItemSelectedListener {
        navigate.selectBottomNavItem(it.itemId, pendingNavItemId)
        pendingNavItemId = null
        true
      }
    if (savedInstanceState == null) {
      selectNavItem(R.id.bottom_nav_feeds)
      setAccessibilityOrder(false)
    }
  }

  /**
   * Opening the drawer logs its screen and asks the view model to refresh the user if PII is
   * missing. Closing it hides the event list, so the picker starts collapsed the next time.
   */
  private fun setupDrawerListeners() {
    findViewById<NavigationView>(ViewIds.nav_drawer)
      .setNavigationItemSelectedListener(this)
    findViewById<DrawerLayout>(ViewIds.drawer_layout).addDrawerListener(
      object : DrawerLayout.DrawerListener {
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        override fun onDrawerOpened(drawerView: View) {
          analyticsManager.trackScreen(
            this@PrimaryNavActivity,
            AnalyticsTracker.Screen.NAVIGATION_DRAWER
          )
          primaryViewModel.refreshUserIfPiiMissing()
        }
        override fun onDrawerClosed(drawerView: View) {
          primaryViewModel.hideEventList()
        }
        override fun onDrawerStateChanged(newState: Int) {}
      }
    )
    // Close button inside the navigation drawer
    findViewById<ImageButton>(ViewIds.nav_drawer_close_button).setOnClickListener {
      closeNavDrawer()
    }
  }

  /**
   * Handles feed tab requests from the view model: switches to feeds and closes the drawer.
   */
  private fun selectFeedsTabFromLambda() {
    selectNavItem(R.id.bottom_nav_feeds)
    closeNavDrawer()
  }

  /**
   * Programmatic tab changes come through here so a pending id can go along. Setting
   * selectedItemId triggers the listener from setupBottomNavigation, which reads pendingNavItemId
   * and then clears it.
   */
  fun selectNavItem(
    id: Int,
    pendingId: Int? = null,
  ) {
    pendingNavItemId = pendingId

    findViewById<BottomNavigationView>(ViewIds.bottom_navigation).selectedItemId = id
  }

  private fun updateEventList(it: List<EventData>) {
    eventListAdapter.submitList(it)
  }

  // Handle navigation view item clicks here
  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.nav_wifi -> {
        navigate.openWifi()
      }
      R.id.nav_connect -> {
        navigate.openContacts()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.CONNECT)
      }
      R.id.nav_speakers -> {
        navigate.openSpeakers()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.SPEAKERS)
      }
      R.id.nav_experiences -> {
        navigate.openExperiences()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.EXPERIENCES)
      }
      R.id.nav_sponsors -> {
        navigate.openSponsors()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.SPONSORS)
      }
      R.id.nav_register -> {
        navigate.toOutsideRegistration()
      }
      R.id.nav_session_check_in -> {
        navigate.openSessionCheckIn()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.SESSION_CHECK_IN)
      }
      R.id.nav_faq -> {
        navigate.openFaq()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.FAQ)
      }
      R.id.nav_settings -> {
        navigate.openSettings()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.SETTINGS)
      }
      R.id.nav_about -> {
        navigate.openAbout()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.ABOUT)
      }
      R.id.nav_office_hours -> {
        if (officeHoursEnabled) {
          navigate.openOfficeHoursForm()
          analyticsManager.trackScreen(this, AnalyticsTracker.Screen.OFFICE_HOURS)
        } else {
          showAlert2(
            DisplayDialog(
              MessageResource(R.string.officeHours_error_meetingFull),
              titleResource = MessageResource(R.string.officeHours_error_maxMeetingsBooked),
              showCancel = false
            )
          )
        }
      }
    }
    analyticsManager.trackEvent(AnalyticsTracker.NavigationDrawerItemClickedEvent(item.title.toString()))
    closeNavDrawer()
    return true
  }

  /**
   * Recommend and force upgrade results open their dialogs; any other VersionCheckResult is
   * ignored.
   */
  private fun showVersionCheckActionDialog(b: VersionCheckResult) {
    if (b is RecommendUpgrade) {
      showUpgradeAvailableDialog(b.appStore)
    } else if (b is ForceUpgrade) {
      showForceUpgradeDialog(b.appStore)
    }
  }

  /**
   * Not cancelable, so back and outside taps cannot dismiss it. Its only button opens the store
   * URI with ACTION_VIEW.
   */
  private fun showForceUpgradeDialog(store: String) {
    val builder = MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
    val dialog = builder
      .setTitle(getString(R.string.versionCheck_forceUpgradeHeader))
      .setMessage(getString(R.string.versionCheck_forceUpgradeBody))
      .setCancelable(false)
      .setPositiveButton(
        getString(R.string.versionCheck_forceUpdate_storeButton_android),
        { _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse(store)
          startActivity(intent)
        }
      )
      .create()

    dialog.show()
  }

  /**
   * Cancelable: both buttons record the recommend timestamp through the view model, while
   * dismissing with back or an outside tap records nothing.
   */
  private fun showUpgradeAvailableDialog(store: String) {
    val builder = MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
    val dialog = builder
      .setTitle(getString(R.string.versionCheck_updateAvailableAlert_title))
      .setMessage(getString(R.string.versionCheck_updateAvailableAlert_body))
      .setCancelable(true)
      .setPositiveButton(
        getString(R.string.versionCheck_updateAvailableAlert_positiveButton_android),
        { _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          intent.data = Uri.parse(store)
          startActivity(intent)
          primaryViewModel.updateLastRecommendUpgradeTimeStamp()
        }
      )
      .setNegativeButton(
        getString(R.string.versionCheck_updateAvailableAlert_negativeButton),
        { _, _ ->
          primaryViewModel.updateLastRecommendUpgradeTimeStamp()
        }
      )
      .create()

    dialog.show()
  }

  /**
   * Does nothing if the connect item's action view is not a TextView. A count of 3 shows "3", and
   * a count of 0 or below clears the text.
   */
  private fun updateNavConnectBadge(badgeCount: Int) {
    val actionViewTextView =
      (findNavMenuItem(R.id.nav_connect).actionView as? TextView)
        ?.apply {
          gravity = Gravity.CENTER
        }
    actionViewTextView?.text = if (badgeCount > 0) badgeCount.toString() else ""
  }

  /**
   * Acts only when the list's visibility disagrees with the flag, so a repeated value never
   * rotates the caret twice. With the list GONE and true, the list appears, the caret turns -180
   * degrees over 150 ms and gets the collapse description. With the list VISIBLE and false, it
   * hides and the caret turns back 180. The selector stays unclickable until the rotation ends, so
   * a tap cannot start a second toggle partway through.
   */
  private fun animateEventListToggle(isLoading: Boolean) {
    if ((findViewById<RecyclerView>(ViewIds.events).visibility == View.GONE && isLoading) ||
      (findViewById<RecyclerView>(ViewIds.events).visibility == View.VISIBLE && !isLoading)
    ) {
      findViewById<RecyclerView>(ViewIds.events).setPresent(isLoading)
      findViewById<LinearLayout>(ViewIds.event_select_container).setClickable(false)
      if (isLoading) {
        findViewById<ImageView>(ViewIds.event_select_caret).animate().setDuration(150L).rotationBy(-180f).withEndAction {
          findViewById<LinearLayout>(ViewIds.event_select_container).setClickable(true)
          findViewById<ImageView>(ViewIds.event_select_caret).contentDescription =
            getString(R.string.global_selectComponentCollapse_vo)
        }
      } else {
        findViewById<ImageView>(ViewIds.event_select_caret).animate().setDuration(150L).rotationBy(180f).withEndAction {
          findViewById<LinearLayout>(ViewIds.event_select_container).setClickable(true)
          findViewById<ImageView>(ViewIds.event_select_caret).contentDescription =
            getString(R.string.global_selectComponentExpand_vo)
        }
      }
    }
  }

  /**
   * These observers follow the activity's lifecycle. connectEnabled enables or disables the
   * connect item, and each navigation event opens the profile. A busy profile refresh shows the
   * progress bar and hides the open-profile indicator; once it ends, the indicator's visibility is
   * left to updateUserSection and updateProfileSection.
   */
  override fun initViews() {
    super.initViews()

    primaryViewModel.connectEnabled().observe(this, Observer<Boolean> { meetingBookingCommitSucceeded ->
      findNavMenuItem(R.id.nav_connect).isEnabled = meetingBookingCommitSucceeded
    })

    primaryViewModel.profileRefreshing().observe(this, Observer<Boolean> { isBusy ->
      findViewById<ProgressBar>(ViewIds.profile_refresh_progress).setPresent(isBusy)
      if (isBusy) {
        findViewById<ImageView>(ViewIds.open_profile_indicator).hide()
      }
    })

    primaryViewModel.navigationEvents().observe(this, Observer<Unit?> {
      navigate.openProfile()
    })
  }

  /**
   * NEW_TASK together with CLEAR_TASK clears the current task and starts a fresh instance of this
   * activity at its root; finish then ends this instance.
   */
  private fun restartActivity() {
    timber.log.Timber.d("Restarting activity.")
    startActivity(
      intentFor<PrimaryNavActivity>().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
    finish()
  }

  companion object {
    private const val SAVED_IS_FILTER_DRAWER_OPEN = "IS_FILTER_DRAWER_OPEN"
    /**
     * The same key is read from the launching intent in onCreate and from result data in
     * onActivityResult.
     */
    private const val EXTRA_INITIAL_FRAGMENT = "initial_fragment"
    /**
     * The request code the presenter starts the secondary activity with.
     */
    const val SECONDARY_ACTIVITY_REQUEST_CODE = 121
  }
}
