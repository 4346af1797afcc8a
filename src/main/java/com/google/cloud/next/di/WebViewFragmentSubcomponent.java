/*
 * Dagger subcomponent that performs member injection on a WebViewFragment; its Builder is seeded
 * with that fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.webview.WebViewFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface WebViewFragmentSubcomponent extends AndroidInjector<WebViewFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<WebViewFragment> {}
}
