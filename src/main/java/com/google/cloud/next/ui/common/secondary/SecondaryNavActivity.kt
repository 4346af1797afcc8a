/*
 * An activity that hosts the secondary navigation screen and hands its drawer, filter container,
 * tabs, floating button and app bar to the base search activity through overridden properties. On
 * first creation it reads the launching intent and routes it through the injected navigator. It
 * routes by an initial fragment name, a deep-link URI, or a detail type and id. Intents and alerts
 * from the view model are subscribed in subscribeToEvents and passed to the navigator and the
 * alert display. Whether the filter drawer is open is saved and restored when the activity is
 * recreated.
 */
package com.google.cloud.next.ui.common.secondary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.R
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.appbar.ContentSource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.ScreenHost
import com.google.cloud.next.appbar.SearchBaseActivity
import com.google.cloud.next.appbar.SessionSearchViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_secondary_nav.*

/**
 * Activity containing the secondary navigation host.
 */
class SecondaryNavActivity : SearchBaseActivity(), ScreenHost {

  override val layoutId = R.layout.activity_secondary_nav

  // rootView and drawerLayout both return the same drawer layout view.
  override val rootView: View get() = secondary_drawer_layout

  override val drawerLayout: DrawerLayout get() = secondary_drawer_layout

  override val containerView: View get() = secondary_filter_container

  override val containerId: Int get() = R.id.secondary_filter_container

  override val contentLayoutId: Int get() = R.id.secondary_container

  // Exposes the activity's own support fragment manager; onCreate reads its back stack count to
  // choose the toolbar icon.
  override val supportFragmentManager2: FragmentManager
    get() = supportFragmentManager

  override val floatingActionButton: FloatingActionButton?
    get() = fab

  override val tabLayout: TabLayout
    get() = tabs

  // lateinit, so any use before injection throws UninitializedPropertyAccessException; onCreate,
  // onBackPressed, onNewIntent and onRestoreInstanceState all depend on it.
  @Inject
  lateinit var navigator: SecondaryNavNavigator

  override val navigatorOrNull: Navigator?
    get() = navigator

  private lateinit var secondaryNavViewModel: SecondaryNavViewModel

  @Inject
  lateinit var factory: UserPreferences

  override fun initViews() {
    super.initViews()
    // Each change of the selected tab rebuilds the options menu so its items can follow the
    // current tab.
    appBarViewModel.selectedTab.observe(this, Observer<Int> {
      invalidateOptionsMenu()
    })
  }

  override fun initViewModel() {
    super.initViewModel()
    secondaryNavViewModel = ViewModelProviders.of(this, viewModelFactory).get(SecondaryNavViewModelImpl::class.java)
    // Assigned after super.initViewModel, so this SessionSearchViewModel replaces whatever the
    // base class put in appBarViewModel.
    appBarViewModel = ViewModelProviders.of(this, viewModelFactory).get(SessionSearchViewModel::class.java)
  }

  override fun subscribeToEvents() {
    super.subscribeToEvents()
    // Intents requested by the view model are started by the navigator and alerts are shown on
    // screen; both subscriptions are held in disposables.
    disposables.addAll(
        secondaryNavViewModel.intentStream
            .applyCommonSchedulers()
            .subscribe(navigator::startIntent),
        secondaryNavViewModel.alerts
            .applyCommonSchedulers()
            .subscribe(this::showAlert)
    )
  }

  fun setupToolbar(): AppBarLayout = app_bar_layout

  override fun onBackPressed() {
    // The default back handling is passed as a lambda the navigator may invoke when it does not
    // consume the press itself.
    navigator.handleBackPressed { super.onBackPressed() }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val initialFragment = intent.getStringExtra(INITIAL_FRAGMENT)
    // Routing happens only when savedInstanceState is null, so a recreated activity keeps its
    // restored fragments. An initial fragment name wins over a data URI, which wins over a detail
    // type. For example, an intent from newIntent(context, path, "42") has neither of the first
    // two and reaches the third branch.
    if (savedInstanceState == null && initialFragment != null) {
      navigator.openFragment(initialFragment, intent.extras)
    } else if (savedInstanceState == null) {
      if (intent.data != null) {
          // A URI on the launching intent goes through the same parsing as a later deep link.
          onNewIntent(intent)
      } else if (intent?.extras?.containsKey(DETAIL_TYPE) == true) {
          // newIntent writes this extra as a Serializable Path; an extra of another type throws
          // ClassCastException here. DETAIL_ID may be absent, giving null.
          val detailType = intent.getSerializableExtra(DETAIL_TYPE) as DeepLinks.Path
          val detailId = intent.getStringExtra(DETAIL_ID)
          navigator.routeDeepLink(detailType, detailId)
      }
    }

    timber.log.Timber.d("Secondary nav back stack count: %d", supportFragmentManager2.backStackEntryCount)
    // with at most one entry in the back stack, show a close toolbar icon
    // instead of a back arrow
    if (supportFragmentManager2.backStackEntryCount <= 1) {
      supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
      supportActionBar?.setHomeActionContentDescription(R.string.global_close)
    } else {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
        supportActionBar?.setHomeActionContentDescription(R.string.global_back)
    }
  }

  // Gives the method reference this::showAlert a function that takes a ContentSource.
  private fun showAlert(alert: ContentSource) {
    showAlert2(alert)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // getIntent is not replaced here, so the activity's intent keeps returning the original
    // launching intent.
    intent.data?.let {
      val result = DeepLinks.parse(it)
      // Links that DeepLinks cannot parse are ignored.
      result?.apply {
        navigator.routeDeepLink(path, parameter)
      }

    }
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    // A missing key defaults to false, which leaves the drawer closed.
    if (savedInstanceState.getBoolean(IS_FILTER_DRAWER_OPEN, false)) {
      navigator.openFilterDrawer()
    }
  }

  public override fun onSaveInstanceState(savedInstanceState: Bundle) {
    super.onSaveInstanceState(savedInstanceState)
    // If the drawer is open, remember that state after activity restart
    savedInstanceState.putBoolean(IS_FILTER_DRAWER_OPEN, drawerLayout.isDrawerOpen(containerView))
  }

  // This screen has no bottom navigation to trade for the search input.
  override fun setSearchInputVisible(visible: Boolean) {}

  // Expanding or collapsing goes to the AppBarLayout that setupToolbar returns.
  override fun setAppBarExpanded(expanded: Boolean) = setupToolbar().setExpanded(expanded)

  companion object {
    // Builds the intent for the detail-type branch of onCreate. When detailId is left null,
    // routeDeepLink receives null.
    fun newIntent(context: Context, type: DeepLinks.Path, detailId: String? = null): Intent =
        Intent(context, SecondaryNavActivity::class.java).apply {
          putExtra(DETAIL_TYPE, type)
          putExtra(DETAIL_ID, detailId)
        }
  }
}

/**
 * The same keys are used when writing and reading extras and saved state.
 */
private const val IS_FILTER_DRAWER_OPEN = "IS_FILTER_DRAWER_OPEN"
private const val INITIAL_FRAGMENT = "initial_fragment"
private const val DETAIL_TYPE = "detail_type"
private const val DETAIL_ID = "detail_id"
