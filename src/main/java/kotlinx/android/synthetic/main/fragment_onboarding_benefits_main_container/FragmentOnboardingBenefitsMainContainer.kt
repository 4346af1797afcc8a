/*
 * Typed Fragment accessors for the onboarding benefits pager screen. Each read calls
 * requireView(), so it throws IllegalStateException when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_onboarding_benefits_main_container

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.R

/**
 * Views of layout fragment_onboarding_benefits_main_container that OnboardingBenefitsFragment
 * uses, each looked up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.btn_get_started get() = requireView().findViewById<View>(R.id.btn_get_started)

// The layout's indicator is a TabLayout tied to the pager.
val Fragment.page_indicator get() = requireView().findViewById<TabLayout>(R.id.page_indicator)

/**
 * Typed as the support ViewPager, so it can take a PagerAdapter without a cast.
 */
val Fragment.pager get() = requireView().findViewById<ViewPager>(R.id.pager)
