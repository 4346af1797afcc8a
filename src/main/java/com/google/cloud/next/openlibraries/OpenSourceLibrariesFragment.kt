/*
 * Shows a web page inside an app-bar screen. onCreate gets the view model through the inherited
 * factory, and the screenViewModel getter then exposes it. onViewCreated configures the WebView
 * and starts loading the page.
 */
package com.google.cloud.next.openlibraries

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarFragment
import kotlinx.android.synthetic.main.fragment_open_source_libraries.*

/** A [Fragment] for the open source libraries.  */
class OpenSourceLibrariesFragment : AppBarFragment() {

  override val screenViewModel: OpenSourceLibrariesViewModel
    get() = openSourceLibrariesViewModel

  // screenViewModel reads this lateinit field, so reading it before onCreate has run throws.
  private lateinit var openSourceLibrariesViewModel: OpenSourceLibrariesViewModel

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    openSourceLibrariesViewModel = ViewModelProviders.of(this, viewModelFactory)[OpenSourceLibrariesViewModelImpl::class.java]
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // wv_osl is only available once the view exists, which is why the WebView is set up here
    // rather than in onCreate.
    wv_osl.settings.javaScriptEnabled = true
    // A WebViewClient keeps clicked links loading inside this WebView instead of handing them to
    // an external browser.
    wv_osl.webViewClient = WebViewClient()
    //load the URL last
    wv_osl.loadUrl("https://opensource.google.com/projects/explore/featured")
  }

  override val layoutId: Int get() {
    return R.layout.fragment_open_source_libraries
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun refreshData() {
  }

  companion object

}
