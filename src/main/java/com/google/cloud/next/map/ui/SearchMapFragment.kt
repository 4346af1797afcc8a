/*
 * Hosts a replaceable child map fragment in one container and links it to a MapSearchView view
 * model for the search text, menu and progress bar. onCreate gets the view model and seeds the
 * search text from the arguments. refreshData subscribes to the visibility and fragment-factory
 * streams, and each new factory replaces the child under one shared tag. Back handling goes to
 * whichever child holds that tag.
 */
package com.google.cloud.next.map.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import kotlinx.android.synthetic.main.fragment_map_container.*

class SearchMapFragment : AppBarFragment() {

    private var ready = false
    // Stays false until the first replace has committed. Until then, handleMapFragment reuses any
    // child already under the tag, such as one the fragment manager restored.
    private var fragmentLoaded = false

    companion object Factory {
        fun newInstance(searchText: String?): SearchMapFragment {
            val fragment = SearchMapFragment()
            // Stored under the key that onCreate reads back. A null search text is stored as null.
            fragment.arguments = bundleOf("search_text" to searchText)

            return fragment
        }
    }
    override val screenViewModel: MapSearchView get() = viewModel
    override val layoutId: Int get() = R.layout.fragment_map_container

    private lateinit var viewModel: MapSearchView

    override fun refreshData() {
        // Both subscriptions go into disposables. distinctUntilChanged drops a value equal to the
        // one before it, so the same factory emitted twice in a row does not cause a second
        // replace.
        disposables.addAll(
            viewModel.visibility
                .distinctUntilChanged()
                .applyCommonSchedulers()
                .subscribe(progress_bar::setPresent),
            viewModel.fragmentFlowable
                .distinctUntilChanged()
                .applyCommonSchedulers()
                .subscribe(this::handleMapFragment)
        )
    }

    override fun onViewReady() {
        super.onViewReady()
        // Observed with the view lifecycle, so the observer stops when the view is destroyed.
        viewModel.menu.observe(
            viewLifecycleOwner,
            Observer {
                setMenuResId(it)
            }
        )
    }

    override fun shouldInterceptBack(): Boolean {
        val mapFragment = childFragmentManager.findFragmentByTag("map_fragment_tag")

        // Back is intercepted only when the current map fragment intercepts it.
        return if (mapFragment is BaseFragment) {
            mapFragment.shouldInterceptBack()
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(MapSearchViewModel::class.java)

        // Skipped when state is being restored, so the argument seeds the search text only once.
        if (savedInstanceState == null) viewModel.setSearchText(arguments?.getString("search_text"))
    }

    // Up navigation follows ready, which starts false.
    override val canNavigateUp: Boolean get() = ready

    override fun onDestroyView() {

        super.onDestroyView()
    }

    private fun handleMapFragment(createFragment: () -> BaseFragment) {
        // Reuse an already attached map fragment until the first transaction has been committed
        val fragment = if (!fragmentLoaded) {
            childFragmentManager.findFragmentByTag("map_fragment_tag") ?: createFragment()
        } else {
            createFragment()
        }

        // replace removes whatever child is in the container and attaches the new one under the
        // tag that shouldInterceptBack looks up.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.map_fragment_container, fragment, "map_fragment_tag")
            // commit is asynchronous, so the flag flips only when the transaction actually runs.
            // Every later emission then builds a fresh fragment.
            runOnCommit { fragmentLoaded = true }
        }.commit()
    }
}
