/*
 * Provides Dagger with the Intent that AppModule.provideSignInIntent builds, and queries the
 * module on each get().
 */
package com.google.cloud.next.di;

import android.content.Intent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IntentFactory implements Factory<Intent> {
  private final AppModule module;

  public IntentFactory(AppModule module) {
    this.module = module;
  }

  public static IntentFactory create(AppModule module) {
    return new IntentFactory(module);
  }



  @Override
  public Intent get() {
    return provideIntent(module);
  }

  public static Intent provideIntent(AppModule instance) {
    Intent signInIntent = instance.provideSignInIntent();
    // A null from the module fails here with NullPointerException instead of being returned.
    return Preconditions.checkNotNull(signInIntent, "Cannot return null from a non-@Nullable @Provides method");
  }
}
