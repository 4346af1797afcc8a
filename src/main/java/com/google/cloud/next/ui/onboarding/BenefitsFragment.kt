/*
 * This shows one onboarding benefit page: a header layout inflated into a container, plus a title
 * and a description. Each value is read from the arguments bundle, with a default when it is
 * missing. newInstance packs the three values under private keys, and onViewCreated reads them
 * back to fill the view. refreshData does nothing.
 */
package com.google.cloud.next.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.setPresent

class BenefitsFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If arguments is null or lacks a key, the header-1 layout and the schedule strings are
        // used. A fragment made with the plain constructor therefore shows the schedule page.
        val benefitHeaderLayoutId = arguments?.getInt(
            BENEFIT_HEADER_LAYOUT_RES,
            R.layout.fragment_onboarding_benefits_header1)
                ?: R.layout.fragment_onboarding_benefits_header1
        val benefitTitle = arguments?.getString(
            BENEFIT_TITLE,
            getString(R.string.onboarding_benefits_schedule_header))
                ?: getString(R.string.onboarding_benefits_schedule_header)
        val benefitDescription = arguments?.getString(
            BENEFIT_DESCRIPTION,
            getString(R.string.onboarding_benefits_schedule_body))
                ?: getString(R.string.onboarding_benefits_schedule_body)
        // Inflating with the container frame as root attaches the chosen header as a child of that
        // frame, so the header id must name a layout resource.
        layoutInflater.inflate(benefitHeaderLayoutId,
                               requireView().findViewById<FrameLayout>(ViewIds.vs_onboarding_benefit_header))
        requireView().findViewById<TextView>(ViewIds.tv_benefit_title).text = benefitTitle
        requireView().findViewById<TextView>(ViewIds.tv_benefit_des).text = benefitDescription
        // setPresent receives true only when the header is the header-5 layout; for any other
        // header id it receives false.
        requireView().findViewById<ImageView>(ViewIds.benefits5_glyph2).setPresent(
                   benefitHeaderLayoutId == R.layout.fragment_onboarding_benefits_header5)
    }

    override fun refreshData() {

    }

    override val layoutId: Int get() {
        return R.layout.fragment_onboarding_benefits
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val BENEFIT_HEADER_LAYOUT_RES = "BENEFIT_HEADER_LAYOUT_RES"
        private const val BENEFIT_TITLE = "BENEFIT_TITLE"
        private const val BENEFIT_DESCRIPTION = "BENEFIT_DESCRIPTION"

        /**
         * The three values are stored in the arguments bundle, so they are restored with the
         * fragment. The title and description are shown exactly as given.
         */
        fun newInstance(layoutResId: Int, title: String, description: String): Fragment {
            val fragment = BenefitsFragment()
            fragment.arguments = bundleOf(
                    BENEFIT_HEADER_LAYOUT_RES to layoutResId,
                    BENEFIT_TITLE to title,
                    BENEFIT_DESCRIPTION to description)
            return fragment
        }
    }
}
