/*
 * Subcomponent for `PendingContactsFragment`; it declares no modules, so each injected dependency
 * comes from the enclosing component.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.connect.contacts.PendingContactsFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for PendingContactsFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface PendingContactsFragmentSubcomponent extends AndroidInjector<PendingContactsFragment> {
  /**
   * The inherited `create(fragment)` seeds and builds in one step, and the seeded instance is also
   * bound inside this subcomponent.
   */
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<PendingContactsFragment> {}
}
