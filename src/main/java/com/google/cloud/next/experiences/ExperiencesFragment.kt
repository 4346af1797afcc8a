/*
 * Shows one named experience as a scrolling list. The title arrives in the arguments through
 * newInstance, is passed to the view model in onCreate and later goes into analytics events. Items
 * from the view model's LiveData are submitted to an ExperiencesAdapter, while a separate
 * visibility stream shows or hides the progress bar. A button click opens its link and records
 * which experience, headline and link source were used.
 */
package com.google.cloud.next.experiences

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.result.Link
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.experiences.model.ExperienceContentListItem
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disableChangeAnimations
import com.google.cloud.next.util.setPresent
import javax.inject.Inject

class ExperiencesFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_experiences_experience

    companion object {
        fun newInstance(title: String): ExperiencesFragment {
            return ExperiencesFragment().apply {
                arguments = bundleOf(
                    "experience" to title
                )
            }
        }
    }

    private lateinit var experiencesViewModel: ExperiencesViewModel
    private lateinit var experienceAdapter: ExperiencesAdapter
    @Inject lateinit var analyticsManager: AnalyticsTracker
    private var experienceTitle: String = ""

    override fun refreshData() {
        // The subscription goes into disposables so it can be disposed with the fragment's other
        // subscriptions.
        disposables.addAll(experiencesViewModel.visibility.applyCommonSchedulers()
            .subscribe { showLoading(it) })
    }

    override fun onViewReady() {
        super.onViewReady()

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not get duplicate observers.
        experiencesViewModel.items.observe(viewLifecycleOwner, Observer { submitItems(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        experiencesViewModel =
            ViewModelProviders.of(this, viewModelFactory)[ExperiencesViewModelImpl::class.java]
        // arguments!! requires an arguments bundle, as newInstance provides; the string resource
        // is used only when the "experience" key is missing.
        experienceTitle = arguments!!.getString("experience", getString(R.string.experiences_title))
        experiencesViewModel.setExperienceTitle(experienceTitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The lambda sends clicks back to the fragment so it can navigate and record analytics.
        experienceAdapter = ExperiencesAdapter { link, text -> onItemActionClicked(link, text) }

        view!!.findViewById<RecyclerView>(ViewIds.content).apply {
            disableChangeAnimations()
            layoutManager = LinearLayoutManager(this@ExperiencesFragment.context)
            adapter = experienceAdapter
        }
    }

    private fun submitItems(items: List<ExperienceContentListItem>) {
        experienceAdapter.submitList(items)
    }

    private fun showLoading(show: Boolean) {
        view!!.findViewById<ProgressBar>(ViewIds.progress_bar).setPresent(show)
    }

    private fun onItemActionClicked(link: Link, text: String) {
        // When navigator is null the link is not opened, yet the analytics event below is still
        // tracked.
        navigator?.handleLink(link)
        analyticsManager.trackEvent(AnalyticsTracker.ExperienceLinkClickedEvent(experienceTitle, text, link.source))
    }
}
