/*
 * Makes WifiConnector instances for Dagger from a Context provider, creating a new connector on
 * every get().
 */
package com.google.cloud.next.contact;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkManagerFactory implements Factory<WifiConnector> {
  private final Provider<Context> contextProvider;

  public NetworkManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static NetworkManagerFactory create(Provider<Context> contextProvider) {
    return new NetworkManagerFactory(contextProvider);
  }



  /**
   * Builds a connector from a Context the caller already has, without touching the stored
   * provider.
   */
  public static WifiConnector newNetworkManager(Context context) {  return new WifiConnector(context);}

  @Override
  public WifiConnector get() {
    return new WifiConnector(contextProvider.get());
  }

}
