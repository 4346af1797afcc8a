/*
 * Gives the WebView screen the app-bar-aware view model contract.
 */
package com.google.cloud.next.webview

import com.google.cloud.next.appbar.AppBarAwareViewModel

interface WebViewViewModel : AppBarAwareViewModel
