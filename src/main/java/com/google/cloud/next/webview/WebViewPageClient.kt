/*
 * Forwards page start and finish callbacks to a PageListener fixed at construction, each after the
 * default WebViewClient handling runs.
 */
package com.google.cloud.next.webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewPageClient(private val listener: PageListener) : WebViewClient() {
    /**
     * WebViewFragment implements this to toggle its progress bar.
     */
    interface PageListener {
        fun pageFinished(view: WebView?, url: String?)
        fun pageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.pageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener.pageStarted(view, url, favicon)
    }
}
