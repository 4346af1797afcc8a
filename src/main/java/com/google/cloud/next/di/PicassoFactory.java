/*
 * Supplies a Picasso instance to Dagger. get() pulls a Context and an HttpLoggingInterceptor from
 * their providers and hands them, with the AppModule, to the static providePicasso, which
 * delegates to AppModule.providePicasso and refuses a null result. The constructor and create only
 * store the three references, so no dependency is resolved until get() runs.
 */
package com.google.cloud.next.di;

import okhttp3.logging.HttpLoggingInterceptor;
import android.content.Context;
import com.squareup.picasso.Picasso;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies Picasso from a Context and an HttpLoggingInterceptor, the same type XProviderFactory consumes.
 */
public final class PicassoFactory implements Factory<Picasso> {
  private final AppModule component;

  private final Provider<Context> contextProvider;

  private final Provider<HttpLoggingInterceptor> factoryProvider;

  public PicassoFactory(AppModule component, Provider<Context> contextProvider,
      Provider<HttpLoggingInterceptor> factoryProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Picasso get() {
    // Both dependencies are pulled on every call, context before HttpLoggingInterceptor; this class caches no
    // Picasso instance.
    return providePicasso(component, contextProvider.get(), factoryProvider.get());
  }

  public static PicassoFactory create(AppModule component, Provider<Context> contextProvider,
      Provider<HttpLoggingInterceptor> factoryProvider) {
    return new PicassoFactory(component, contextProvider, factoryProvider);
  }

  /**
   * Takes the interceptor, passed as the parameter named okHttpClient, straight to
   * AppModule.providePicasso. It can be called without a factory instance and throws a
   * NullPointerException if the module returns null.
   */
  public static Picasso providePicasso(AppModule component, Context context, HttpLoggingInterceptor okHttpClient) {
    return Preconditions.checkNotNull(component.providePicasso(context, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
