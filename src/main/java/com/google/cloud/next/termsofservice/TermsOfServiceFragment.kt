/*
 * Shows the terms of service in a WebView under the shared app bar. onCreate gets the view model
 * from viewModelFactory and exposes it through screenViewModel. onViewCreated turns on JavaScript,
 * keeps navigation inside the WebView with a plain WebViewClient, and loads a fixed terms page.
 * refreshData has nothing to reload.
 */
package com.google.cloud.next.termsofservice

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarFragment

class TermsOfServiceFragment: AppBarFragment() {

    private lateinit var termsOfServiceViewModel: TermsOfServiceViewModel

    override val screenViewModel: TermsOfServiceViewModel
        get() = termsOfServiceViewModel

    companion object {}

    override val layoutId: Int
        get() = R.layout.fragment_terms_of_service

    override fun refreshData() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before screenViewModel is read, since the lateinit field throws until it
        // is assigned.
        termsOfServiceViewModel = ViewModelProviders.of(this, viewModelFactory).get(TermsOfServiceViewModelImpl::class.java)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(ViewIds.wv_tos).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.wv_tos).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(ViewIds.wv_tos).loadUrl("https://www.google.com/policies/terms")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
