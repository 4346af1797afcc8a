/*
 * Supplies an AnalyticsTracker by taking a Context and a UserPreferences from their providers and
 * passing both to AppModule.provideAnalyticsHelper. If that module method returns null, the result
 * becomes a NullPointerException carrying Dagger's @Provides message.
 */
package com.google.cloud.next.di;

import android.content.Context;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AnalyticsFactory implements Factory<AnalyticsTracker> {
  private final AppModule component;

  private final Provider<Context> contextProvider;

  private final Provider<UserPreferences> factoryProvider;

  public AnalyticsFactory(AppModule component, Provider<Context> contextProvider,
      Provider<UserPreferences> factoryProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public AnalyticsTracker get() {
    // Both providers are queried on each call, context first. Nothing is cached here, so any
    // sharing of the tracker comes from the module or from scoping.
    return provideAnalytics(component, contextProvider.get(), factoryProvider.get());
  }

  public static AnalyticsFactory create(AppModule component, Provider<Context> contextProvider,
      Provider<UserPreferences> factoryProvider) {
    return new AnalyticsFactory(component, contextProvider, factoryProvider);
  }

  public static AnalyticsTracker provideAnalytics(AppModule component, Context context,
      UserPreferences userPreferences) {
    return Preconditions.checkNotNull(component.provideAnalyticsHelper(context, userPreferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
