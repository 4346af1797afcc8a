/*
 * Shows a list of sponsors, either all of them or only one tier, and opens a sponsor's detail page
 * when one is tapped. onCreate reads the tier from the arguments and starts the fetch on the view
 * model. onViewCreated sets up the RecyclerView and observes three LiveData streams. Rows go to
 * the adapter and the empty view, section letters go to the alphabet scroller, and the chosen
 * sponsor drives navigation and analytics. A tap goes from the adapter to onSponsorClick, then to
 * the view model, and comes back through selectedSponsor. refreshData adds the alert and progress
 * subscriptions to disposables.
 */
package com.google.cloud.next.sponsorlist

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.di.exhibitor.ExhibitorTier
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.sponsor.list.SponsorClickListener
import com.google.cloud.next.sponsor.list.SponsorListAdapter
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_sponsor_list.*

class SponsorListFragment : BaseFragment(),
        SponsorClickListener {

    companion object Factory {
        /**
         * A null tier means all sponsors, grouped under letter headers. The "sponsor_tier" key
         * must match the one that onCreate reads back.
         */
        fun newInstance(sponsorTier: ExhibitorTier?): SponsorListFragment {
            return SponsorListFragment().apply {
                arguments = bundleOf(
                    "sponsor_tier" to sponsorTier
                )
            }
        }
    }

    private lateinit var viewModel: SponsorListViewModel
    private lateinit var adapter: SponsorListAdapter
    // Null gives the grouped view and a single-column layout.
    private var sponsorTier: ExhibitorTier? = null

    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built once per fragment, not per view, and the fragment itself receives
        // its clicks.
        adapter = SponsorListAdapter(this)

        sponsorTier = arguments?.run { getParcelable("sponsor_tier") }
        // The fetch runs in onCreate, so a view that is rebuilt, such as on return from the back
        // stack, does not fetch again.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SponsorListViewModelImpl::class.java)
        viewModel.fetchSponsors(sponsorTier)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are not added twice.
        viewModel.sponsorItems.observe(viewLifecycleOwner) {
            adapter.setItems(it)
            sponsors_empty.setPresent(it.isEmpty())
        }
        viewModel.alphabetSections.observe(viewLifecycleOwner) {
            alphabet_scroller.setAlphabetItems(it)
        }
        viewModel.selectedSponsor.observe(viewLifecycleOwner) {
            // Skips null values, so only a real sponsor triggers navigation and the analytics
            // event.
            it ?: return@observe
            navigator?.openSponsorDetail(it.id)
            analyticsManager.trackEvent(AnalyticsTracker.SponsorClickedEvent(
                it.name, it.type))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached from the old RecyclerView here.
        sponsor_list.adapter = null
        alphabet_scroller.detachRecyclerView()
    }

    override fun onSponsorClick(sponsor: Exhibitor) {
        viewModel.selectSponsor(sponsor)
    }

    override fun refreshData() {
        disposables.addAll(
            viewModel.alerts
                .applyCommonSchedulers().subscribe {
                    showAlert(it)
                },
            viewModel.visibility
                .applyCommonSchedulers()
                .subscribe(progress_bar::setPresent)
        )
    }

    override val layoutId: Int get() = R.layout.fragment_sponsor_list

    // Must run before the observers deliver data, because it installs the adapter they fill.
    private fun setupRecyclerView() {
        sponsor_list.apply {
            // Only the "normal" tier gets a two-column grid, which matches the SponsorItem rows
            // the view model builds for it. Every other tier, and null, gets one column.
            layoutManager =
                if (sponsorTier?.display_type == "normal")
                    GridLayoutManager(this@SponsorListFragment.context,2)
                else
                    LinearLayoutManager(this@SponsorListFragment.context)

            adapter = this@SponsorListFragment.adapter
        }

        // Attached after the layout manager and adapter are set.
        alphabet_scroller.attachRecyclerView(sponsor_list)
    }
}
