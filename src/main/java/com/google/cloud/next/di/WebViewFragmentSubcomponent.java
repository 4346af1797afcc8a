package com.google.cloud.next.di;

import com.google.cloud.next.webview.WebViewFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for WebViewFragment. Its Builder is seeded with the fragment instance.
 */
public interface WebViewFragmentSubcomponent extends AndroidInjector<WebViewFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<WebViewFragment> {}
}
