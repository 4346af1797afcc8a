package com.google.cloud.next.di;

import android.content.Context;
import com.squareup.picasso.Picasso;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies Picasso from a Context and an h.i0.a_2, the same type XProviderFactory consumes.
 */
public final class PicassoFactory implements Factory<Picasso> {
  private final AppModule component;

  private final Provider<Context> contextProvider;

  private final Provider<h.i0.a_2> factoryProvider;

  public PicassoFactory(AppModule component, Provider<Context> contextProvider,
      Provider<h.i0.a_2> factoryProvider) {
    this.component = component;
    this.contextProvider = contextProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Picasso get() {
    // Both dependencies are pulled on every call, context before h.i0.a_2; this class caches no
    // Picasso instance.
    return providePicasso(component, contextProvider.get(), factoryProvider.get());
  }

  public static PicassoFactory create(AppModule component, Provider<Context> contextProvider,
      Provider<h.i0.a_2> factoryProvider) {
    return new PicassoFactory(component, contextProvider, factoryProvider);
  }

  public static Picasso providePicasso(AppModule component, Context context, h.i0.a_2 okHttpClient) {
    // A null from providePicasso throws NullPointerException with the message below.
    return Preconditions.checkNotNull(component.providePicasso(context, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
