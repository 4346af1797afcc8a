/*
 * Shows the static about screen, where each of four links opens its target and sends one
 * AboutAppClickedEvent to analytics. Its app-bar state comes from an AboutViewModelImpl that is
 * obtained in onCreate and exposed as screenViewModel.
 */
package com.google.cloud.next.ui.injection

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.AboutAppClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.AboutLink
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.AppBarFragment
import javax.inject.Inject

class AboutFragment : AppBarFragment() {

    @Inject lateinit var analyticsManager: AnalyticsTracker

    /**
     * This is lateinit: reading it, or screenViewModel, before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var aboutViewModel: AppBarAwareViewModel

    companion object {
        fun newInstance() = AboutFragment()
    }

    override val screenViewModel: AppBarAwareViewModel
        get() = aboutViewModel

    override val layoutId: Int
        get() = R.layout.fragment_about

    /**
     * Left empty because the content is fixed, even though BaseFragment calls it on each resume.
     */
    override fun refreshData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate so the injected viewModelFactory is set. The provider returns
        // the same instance for this fragment, including across configuration changes.
        aboutViewModel = ViewModelProviders.of(this, viewModelFactory)[AboutViewModelImpl::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.terms_of_service).setOnClickListener {
            // navigator is null when the host is not a SearchBaseActivity. The click then opens
            // nothing, but the event below is still tracked.
            navigator?.openTermsOfService()
            analyticsManager.trackEvent(AboutAppClickedEvent(AboutLink.TERMS_OF_SERVICE))
        }
        view.findViewById<TextView>(R.id.code_of_conduct).setOnClickListener {
            navigator?.openCodeOfConduct()
            analyticsManager.trackEvent(AboutAppClickedEvent(AboutLink.CODE_OF_CONDUCT))
        }
        view.findViewById<TextView>(R.id.privacy).setOnClickListener {
            navigator?.openPrivacyPolicy()
            analyticsManager.trackEvent(AboutAppClickedEvent(AboutLink.PRIVACY))
        }
        view.findViewById<TextView>(R.id.open_source_libraries).setOnClickListener {
            // A new dialog is built on each click, holding a WebView that loads the address kept
            // in a string resource.
            com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext(), R.style.AppTheme_Dialog)
                    .setTitle(R.string.nav_openSourceLibraries)
                    .setView(WebView(context)
                            .apply { loadUrl(getString(R.string.aboutApp_openSourceLibraries_licensesFile)) })
                    .create()
                    .show()
            analyticsManager.trackEvent(AboutAppClickedEvent(AboutLink.OPEN_SOURCE_LIBRARIES))
        }
    }

}
