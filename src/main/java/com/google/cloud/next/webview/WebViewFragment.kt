/*
 * Shows a WebView that loads the URL passed under the "webview_url" argument, with JavaScript, DOM
 * storage and third-party cookies turned on. WebViewPageClient reports page start and finish back
 * to this fragment, which shows and hides the progress bar. The WebView's state is saved in
 * onSaveInstanceState and restored in onViewStateRestored, so the URL is loaded only on a fresh
 * creation. The view model is built from viewModelFactory in onCreate.
 */
package com.google.cloud.next.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.graphics.Bitmap
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.util.setPresent

class WebViewFragment : AppBarFragment(), WebViewPageClient.PageListener {
    companion object Factory {
        fun newInstance(args: Bundle?): WebViewFragment =
            WebViewFragment().also {
                it.arguments = args
            }
    }

    private lateinit var webWiewViewModel: WebViewViewModel

    private var ready = false
    /**
     * Built with the fragment itself as listener, so page events come back to pageStarted and
     * pageFinished.
     */
    private val pageClient = WebViewPageClient(this)

    override fun pageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        timber.log.Timber.d("Page started url: $url")
        this@WebViewFragment.view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.setPresent(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before screenViewModel is read, since reading an unset lateinit property
        // throws.
        webWiewViewModel = ViewModelProviders
                .of(this, viewModelFactory)
                .get(WebViewViewModelImpl::class.java)
    }

    override val layoutId = R.layout.fragment_webview

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<WebView>(ViewIds.webview)?.saveState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Third-party cookies are accepted for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById<WebView>(ViewIds.webview), true)

        requireView().findViewById<WebView>(ViewIds.webview).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(ViewIds.webview).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(ViewIds.webview).webViewClient = pageClient

        val url = arguments?.getString("webview_url", "")
        // A missing argument gives "" and nothing loads; on restore the saved state is used
        // instead of reloading.
        if (savedInstanceState == null && !url.isNullOrBlank()) {
            requireView().findViewById<WebView>(ViewIds.webview).loadUrl(url)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Uses the bundle that saveState filled in onSaveInstanceState.
        savedInstanceState?.let { requireView().findViewById<WebView>(ViewIds.webview).restoreState(it) }
    }

    override val canNavigateUp: Boolean get() = ready

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun pageFinished(view: WebView?, url: String?) {
        timber.log.Timber.d("Page finished url: $url")
        this@WebViewFragment.view?.findViewById<ProgressBar>(ViewIds.progress_bar)?.setPresent(false)
    }

    override val screenViewModel get(): WebViewViewModel = webWiewViewModel
    override fun refreshData() {}
}
