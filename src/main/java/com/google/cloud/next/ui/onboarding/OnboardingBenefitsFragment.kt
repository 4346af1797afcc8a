/*
 * Shows five onboarding benefit pages in a swipeable pager with a page indicator, and lets the
 * attendee finish onboarding with a get-started button. onCreate fetches the activity-scoped view
 * model and builds the pager adapter, and onViewCreated then attaches that adapter to the pager.
 * Page changes update the indicator's spoken description and move accessibility focus. The button
 * reports the current page to analytics, then tells the view model the benefits were seen.
 */
package com.google.cloud.next.ui.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.ui.onboarding.adapter.OnboardingPagerAdapter
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.requestAccessibilityFocus
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_onboarding_benefits_main_container.*

/**
 * Fragment that displays a carousel of onboarding benefit pages to the attendee.
 */
class OnboardingBenefitsFragment : BaseFragment() {

    private lateinit var onboardingViewModel: OnboardingViewModel

    @Inject
    lateinit var analyticsManager: @JvmSuppressWildcards AnalyticsTracker

    override val layoutId: Int get() = R.layout.fragment_onboarding_benefits_main_container

    private var awaitingInitialPage = true

    private lateinit var pagerAdapter: OnboardingPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is keyed on the activity rather than this fragment, so the instance
        // outlives this fragment being replaced.
        onboardingViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(OnboardingPresenter::class.java)

        // Each addPage gets a lambda that builds a BenefitsFragment from a header layout and
        // header and body strings, and the order of the five calls sets the page order.
        pagerAdapter = OnboardingPagerAdapter(childFragmentManager).apply {
            addPage {
                BenefitsFragment.newInstance(
                    R.layout.fragment_onboarding_benefits_header1,
                    getString(R.string.onboarding_benefits_schedule_header),
                    getString(R.string.onboarding_benefits_schedule_body)
                )
            }
            addPage {
                BenefitsFragment.newInstance(
                    R.layout.fragment_onboarding_benefits_header2,
                    getString(R.string.onboarding_benefits_findYourWay_header),
                    getString(R.string.onboarding_benefits_findYourWay_body)
                )
            }
            addPage {
                BenefitsFragment.newInstance(
                    R.layout.fragment_onboarding_benefits_header3,
                    getString(R.string.onboarding_benefits_stayConnected_header),
                    getString(R.string.onboarding_benefits_stayConnected_body)
                )
            }
            addPage {
                BenefitsFragment.newInstance(
                    R.layout.fragment_onboarding_benefits_header4,
                    getString(R.string.onboarding_benefits_comeBack_header),
                    getString(R.string.onboarding_benefits_comeBack_body)
                )
            }
            addPage {
                BenefitsFragment.newInstance(
                    R.layout.fragment_onboarding_benefits_header5,
                    getString(R.string.onboarding_benefits_network_header),
                    getString(R.string.onboarding_benefits_network_body)
                )
            }
        }

        // This runs on every onCreate, so a fragment recreated from saved state tracks the start
        // event again.
        analyticsManager.trackEvent(AnalyticsTracker.OnboardingStartEvent())
    }

    override fun onDestroy() {
        // The adapter's pages are cleared before the fragment itself is torn down.
        pagerAdapter.clearPages()
        super.onDestroy()
    }

    override fun refreshData() {
        disposables.addAll(
            onboardingViewModel.alerts
                .applyCommonSchedulers()
                .subscribe { alert ->
                    showAlert(alert)
                }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btn_get_started.setOnClickListener {
            completeOnboarding()
        }

        // With five pages the limit is 4, so every page but the visible one stays alive offscreen
        // and swiping never has to rebuild one.
        pager.offscreenPageLimit = pagerAdapter.count - 1
        pager.adapter = pagerAdapter
        // The description is set here for the first page because the listener below runs only on
        // page changes. The page number is one-based, so page 0 of 5 is read with the arguments 1
        // and 5.
        page_indicator.contentDescription =
            requireContext().getString(
                R.string.onboarding_benefits_pageIndicator_vo,
                pager.currentItem + 1,
                pagerAdapter.count
            )

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            // When a swipe settles, focus goes to this fragment's root view so a screen reader
            // starts from the container again.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    requireView().requestAccessibilityFocus()
                }
            }

            override fun onPageSelected(position: Int) {
                page_indicator.contentDescription =
                    requireContext().getString(
                        R.string.onboarding_benefits_pageIndicator_vo,
                        position + 1,
                        pagerAdapter.count
                    )
                // Only the first selected page gets focus on its own view. The flag is cleared
                // even when that view is not yet created, so later selections rely on the
                // idle-state focus above.
                if (awaitingInitialPage) {
                    (pagerAdapter.getItem(position) as BenefitsFragment).let { fragment ->
                        fragment.view?.let {
                            it.requestAccessibilityFocus()
                        }
                    }
                    awaitingInitialPage = false
                }
            }
        })

        // This binds the indicator to a pager whose adapter is already set.
        page_indicator.setupWithViewPager(pager)
    }

    /**
     * Track the event that marks the completion of the onboarding process,
     * then notify the view model.
     */
    private fun completeOnboarding() {
        // currentItem is zero-based, so tapping on the last of the five pages sends 4.
        val pagePosition = pager.currentItem
        analyticsManager.trackEvent(AnalyticsTracker.GetStartedEvent(pagePosition))
        onboardingViewModel.onBenefitsSeen()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object OnboardingBenefitsFactory {
        fun newInstance(): Fragment =
            OnboardingBenefitsFragment()
    }
}
