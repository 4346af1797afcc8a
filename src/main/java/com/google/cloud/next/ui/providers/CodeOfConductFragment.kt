/*
 * Shows the code of conduct in a WebView, loaded from a fixed address once the view exists, under
 * a fixed app bar from CodeOfConductViewModelImpl.
 */
package com.google.cloud.next.ui.providers

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarFragment

class CodeOfConductFragment : AppBarFragment() {

    private lateinit var codeOfConductViewModel: CodeOfConductViewModel

    companion object {}

    override val screenViewModel: CodeOfConductViewModel
        get() = codeOfConductViewModel

    override val layoutId: Int
        get() = R.layout.fragment_code_of_conduct

    override fun refreshData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needs super.onCreate to run first so viewModelFactory is injected.
        codeOfConductViewModel = ViewModelProviders.of(this, viewModelFactory)[CodeOfConductViewModelImpl::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView does not throw here because the view is already set when onViewCreated runs.
        // Each call looks up the WebView again.
        requireView().findViewById<WebView>(R.id.wv_coc).settings.javaScriptEnabled = true

        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // leaving the app.
        requireView().findViewById<WebView>(R.id.wv_coc).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.wv_coc)
                .loadUrl("https://conduct.example/code-of-conduct.html")
    }
}
