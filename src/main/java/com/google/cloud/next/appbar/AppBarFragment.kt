/*
 * Base fragment that links a screen's view model to the host activity's app bar. On create it
 * turns on options-menu callbacks and fetches an activity-scoped app bar view model. Once the view
 * exists, it sets the bar mode, drawer lock and search input from the interfaces the screen view
 * model implements. Title and menu LiveData are observed from onViewReady, and each menu change
 * rebuilds the options menu from the stored resource and the app bar state.
 */
package com.google.cloud.next.appbar

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.search2.SearchViewModel
import com.google.cloud.next.util.setPresent

/**
 * Base fragment for all screens that have AppBar.
 */
abstract class AppBarFragment : BaseFragment() {

    abstract val screenViewModel: AppBarAwareViewModel

    /**
     * Assigned in onCreate, and reading it earlier throws because it is lateinit; activity scope
     * lets fragments of the same activity share one instance.
     */
    protected lateinit var appBarViewModel: AppBarViewModel

    /**
     * Empty menu until the screen view model's menu LiveData emits a resource.
     */
    private var menuResId = R.menu.empty

    open val canNavigateUp: Boolean = true

    @CallSuper
    override fun onViewReady() {
        super.onViewReady()
        // Bound to viewLifecycleOwner so the observers stop when the view is destroyed and do not
        // pile up when it is recreated.
        screenViewModel.title.observe(viewLifecycleOwner, Observer { setTitleRes(it) })
        screenViewModel.menu.observe(viewLifecycleOwner, Observer { setMenuResId(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment never receives the options-menu callbacks below.
        setHasOptionsMenu(true)
        appBarViewModel = ViewModelProviders.of(
            requireActivity(),
            viewModelFactory
        ).get(SessionSearchViewModel::class.java)
    }

    /**
     * Unchecked cast: this throws if the host is not a SearchBaseActivity, unlike the safe
     * casts in onViewCreated.
     */
    protected fun setTitleRes(@StringRes titleRes: Int) {
        (activity as SearchBaseActivity).setToolbarTitle(getString(titleRes))
    }

    protected fun setMenuResId(@MenuRes menuResId: Int) {
        this.menuResId = menuResId
        // Invalidation makes the framework call onCreateOptionsMenu again, which inflates the
        // newly stored resource.
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(menuResId, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Filter is handled here; other ids go to the screen view model first and reach the app
        // bar view model only if it returns false.
        val handled = when (item.itemId) {
            R.id.action_filter -> {
                navigator?.openFilterDrawer()
                true
            }
            else -> screenViewModel.onMenuItemClick(item.itemId) ||
                appBarViewModel.onMenuItemClick(item.itemId)
        }
        return if (!handled) super.onOptionsItemSelected(item) else true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // A null value counts as hidden, since only an exact true shows the search item.
        menu.findItem(R.id.action_search)?.isVisible =
            appBarViewModel.searchButtonVisible.value == true

        val filterItem: MenuItem? = menu.findItem(R.id.action_filter)
        if (filterItem?.actionView != null) {
            // A null value is treated as zero, which hides the count badge.
            val filtersCount = appBarViewModel.selectedTab.value ?: 0
            if (filtersCount != 0) {
                filterItem.actionView.findViewById<TextView>(ViewIds.checked_filter_count)
                        .run {
                            text = filtersCount.toString()
                            isVisible = filtersCount != 0
                        }
            } else {
                filterItem.actionView
                        .findViewById<TextView>(ViewIds.checked_filter_count)
                        .isVisible = false
            }
            // Clicks on a custom action view are not routed through onOptionsItemSelected on their
            // own, so the click is forwarded here.
            filterItem.actionView.setOnClickListener {
                onOptionsItemSelected(filterItem)
            }
            TooltipCompat.setTooltipText(filterItem.actionView, filterItem.actionView
                    .findViewById<ImageView>(ViewIds.filter).contentDescription)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? SearchBaseActivity)?.setToolbarScrollable(canNavigateUp)
        (activity as? SearchBaseActivity)?.tabLayout?.setPresent(false)

        // The three checks are independent; the branches below give the searchable app bar mode
        // priority over search input, which in turn beats the plain title mode.
        val isSearchable = screenViewModel is TypedContent
        val isAppBarAware = screenViewModel is SearchableAppBarAwareViewModel
        val isSearchInput = screenViewModel is SearchViewModel<*>

        ((activity as? ScreenHost))?.setDrawerLocked(isSearchable)
        ((activity as? SearchBaseActivity))?.setSearchInputVisible(isSearchInput)
        ((activity as? SearchBaseActivity))?.setAppBarExpanded(!isSearchInput)

        if (isAppBarAware) {
            appBarViewModel.setConfiguration(
                AppBarViewModel.AppBarMode.SEARCHABLE,
                (screenViewModel as SearchableAppBarAwareViewModel).screenType
            )
        } else if (isSearchInput) {
            appBarViewModel.setConfiguration(AppBarViewModel.AppBarMode.SEARCH)
        } else {
            appBarViewModel.setConfiguration(AppBarViewModel.AppBarMode.TITLE)
        }

        // Only TypedContent view models tell the host which content type to show.
        if (isSearchable) {
            (activity as? ScreenHost)?.showScreen(
                (screenViewModel as TypedContent).contentType
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
