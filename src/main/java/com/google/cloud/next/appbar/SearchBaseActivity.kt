/*
 * Base activity that joins a toolbar with an inline search field to an AppBarViewModel. onCreate
 * builds the toolbar and adds listeners that send typed text, focus, IME actions, clear clicks and
 * suggestion clicks to the view model. initViews then observes the view model's LiveData and
 * applies each value to views, the keyboard, the options menu or the navigator. appBarViewModel is
 * lateinit, so initViewModel must assign it before initViews runs and before any search listener
 * fires. Every view lookup goes through findCachedView, which stores each findViewById result by
 * id.
 */
package com.google.cloud.next.appbar

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.R
import com.google.cloud.next.screens.Tab
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.search2.SearchSuggestionAdapter
import com.google.cloud.next.util.hideKeyboardFromActivity
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.setVisible
import com.google.cloud.next.util.showKeyboard
import java.util.HashMap

/**
 * Base activity that need a menu.
 */
abstract class SearchBaseActivity : BaseActivity() {

    /**
     * Created lazily on the first findCachedView call and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Assigned in initViewModel; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var appBarViewModel: AppBarViewModel

    /**
     * Assigned in setupSearchView, so the suggestions observer in initViews needs setupToolbar to
     * have run first.
     */
    private lateinit var searchSuggestionAdapter: SearchSuggestionAdapter
    /**
     * Setups the toolbar top app bar.
     */
    private fun setupToolbar() {
        // The non-null cast throws if the layout has no R.id.toolbar view.
        val toolbar = findCachedView(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // The title text is shown in the separate toolbar_title view instead; see setToolbarTitle.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The icon is chosen once, here: with 0 or 1 back stack entries it shows the menu icon,
        // and with 2 or more it shows the back arrow.
        if (supportFragmentManager2.backStackEntryCount <= 1) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp)
            supportActionBar?.setHomeActionContentDescription(R.string.nav_menuButton_vo)
        } else {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
            supportActionBar?.setHomeActionContentDescription(R.string.global_back)
        }

        setupSearchView()
        
    }

    /**
     * These listeners only forward input to the view model, and the resulting state returns
     * through the observers in initViews.
     */
    private fun setupSearchView() {
        (findCachedView(R.id.search_input) as EditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // This also fires on the programmatic setText in the searchText observer, and that
                // observer's equality check stops the loop.
                appBarViewModel.onTextChanged(text.toString())
            }

            override fun beforeTextChanged(
                text: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                text: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit
        })

        (findCachedView(R.id.search_input) as EditText).setOnFocusChangeListener { _, hasFocus ->
            appBarViewModel.onSearchFocusChanged(hasFocus)
        }

        (findCachedView(R.id.search_input) as EditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The IME search key ends the search, and returning true consumes it; any other
                // action returns false so the default handling runs.
                appBarViewModel.onSearchExit()
                true
            } else {
                false
            }
        }

        (findCachedView(R.id.search_clear) as ImageButton).setOnClickListener {
            appBarViewModel.clearSearchText()
        }

        // Search Suggestion RecyclerView
        (findCachedView(R.id.search_suggestions) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchBaseActivity, RecyclerView.HORIZONTAL, false)
            addItemDecoration(
                SpacingItemDecoration(
                    this@SearchBaseActivity,
                    LinearLayout.HORIZONTAL
                ).apply {
                    // Adds a right inset between the horizontal suggestion chips.
                    setInsets(right = this@SearchBaseActivity.resources.getDimensionPixelSize(R.dimen.spacing_normal))
                }
            )
            itemAnimator = null
            searchSuggestionAdapter =
                SearchSuggestionAdapter({ appBarViewModel.consumeResetEvent() }) {
                    appBarViewModel.onSuggestionClicked(it)
                }
            adapter = searchSuggestionAdapter
        }
    }

    /**
     * Defaults to null, in which case resetFloatingButton and setFloatingButtonAction do nothing.
     */
    open val floatingActionButton: FloatingActionButton?
        get() = null

    abstract fun setSearchInputVisible(visible: Boolean)

    abstract fun setAppBarExpanded(expanded: Boolean)

    @get:LayoutRes
    abstract val contentLayoutId: Int

    abstract val tabLayout: TabLayout

    /**
     * When this is null, Up and the search screen openings are skipped.
     */
    abstract val navigatorOrNull: Navigator?

    abstract val supportFragmentManager2: FragmentManager

    /**
     * Sets if the toolbar is scrollable or not.
     * @param scrollable sets toolbar as scrollable when true.
     */
    fun setToolbarScrollable(scrollable: Boolean) {
        // The cast requires the toolbar to be a direct child of an AppBarLayout.
        val layoutParams =
            (findCachedView(R.id.toolbar) as Toolbar).layoutParams as AppBarLayout.LayoutParams
        if (scrollable) {
            // The toolbar scrolls away as the content scrolls and comes back as soon as the user
            // scrolls back toward the top.
            layoutParams.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        } else {
            // Clearing all flags pins the toolbar in place.
            layoutParams.scrollFlags = 0
        }
    }

    /**
     * Sets the title in the toolbar.
     * @param title the title to display
     */
    fun setToolbarTitle(title: String) {
        val toolbarTitle = findCachedView(R.id.toolbar_title) as TextView
        toolbarTitle.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The navigator performs Up; without a navigator the item is left unhandled.
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                return navigatorOrNull?.navigateUp() ?: false
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * SessionSearchViewModel is the concrete type, scoped to this activity through
     * viewModelFactory.
     */
    override fun initViewModel() {
        super.initViewModel()
        appBarViewModel =
            ViewModelProviders.of(this, viewModelFactory)[SessionSearchViewModel::class.java]
    }

    override fun initViews() {
        super.initViews()

        appBarViewModel.navigationVisible.observe(this, Observer {
            val toolbarTitle = findCachedView(R.id.toolbar_title) as TextView
            toolbarTitle.setPresent(it)
        })

        // Both observers only invalidate the menu, so the options menu is rebuilt with the new
        // values.
        appBarViewModel.searchButtonVisible.observe(this, Observer {
            invalidateOptionsMenu()
        })

        appBarViewModel.selectedTab.observe(this, Observer {
            invalidateOptionsMenu()
        })

        // Maps the selected tab to its search screen; a tab with no match is logged and ignored.
        appBarViewModel.sessionSelectedEvent.observe(this, Observer {
            when (it) {
                Tab.SESSIONS -> {
                    navigatorOrNull?.openSessionSearch()
                }

                Tab.SPEAKERS -> {
                    navigatorOrNull?.openSpeakerSearch()
                }

                Tab.SPONSORS -> {
                    navigatorOrNull?.openSponsorSearch()
                }

                Tab.FAQ -> {
                    navigatorOrNull?.openFaqSearch()
                }

                else -> {
                    timber.log.Timber.d("$it not yet supported.")
                }
            }
        })

        appBarViewModel.searchActive.observe(this, Observer {
            (findCachedView(R.id.search_input_container) as LinearLayout).setPresent(it)
        })

        appBarViewModel.hint.observe(this, Observer {
            (findCachedView(R.id.search_input) as EditText).hint = it
        })

        appBarViewModel.searchText.observe(this, Observer {
            // Skipping an equal value avoids a redundant setText, which would move the cursor back
            // to the start and fire afterTextChanged again.
            if ((findCachedView(R.id.search_input) as EditText).text.toString() != it)
                (findCachedView(R.id.search_input) as EditText).setText(it)
        })

        appBarViewModel.hasText.observe(this, Observer {
            with(findCachedView(R.id.search_clear) as ImageButton) {
                setVisible(it)
            }
        })

        // true shows the keyboard on the search input; false hides it for the whole activity.
        appBarViewModel.searchInputFocus.observe(this, Observer {
            if (it) {
                this@SearchBaseActivity.showKeyboard(findCachedView(R.id.search_input) as EditText)
            } else {
                this@SearchBaseActivity.hideKeyboardFromActivity()
            }
        })

        appBarViewModel.suggestionsVisible.observe(this, Observer {
            (findCachedView(R.id.search_suggestions) as RecyclerView).setPresent(it)
        })

        appBarViewModel.suggestions.observe(this, Observer {
            searchSuggestionAdapter.submitList(it)
        })

        // Scrolls the suggestion list back to its first item with no offset.
        appBarViewModel.resetEvent.observe(this, Observer {
            ((findCachedView(R.id.search_suggestions) as RecyclerView).layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(0, 0)
        })
    }

    fun resetFloatingButton() {
        floatingActionButton?.let {
            // Acts only when the button is shown or showing; the icon and listener are cleared
            // before it is hidden.
            if (it.isOrWillBeShown) {
                it.setImageResource(0)
                it.setOnClickListener(null)
                it.hide()
            }
        }
    }

    fun setFloatingButtonAction(
        @DrawableRes actionIcon: Int,
        @StringRes contentDesc: Int,
        action: () -> Unit
    ) {
        // Any previous icon, description and listener are replaced, and then the button is shown.
        floatingActionButton?.let {
            it.setImageResource(actionIcon)
            it.contentDescription = getString(contentDesc)
            it.setOnClickListener {
                action()
            }
            it.show()
        }
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A stored null counts as a miss, so an id with no view is looked up again on every call;
        // a found view is reused from then on.
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById<View>(id)
            viewCache!![id] = cachedView
        }

        return cachedView
    }
}
