/*
 * Injects a `ContactListFragment`, taking every binding it needs from the enclosing component,
 * because this subcomponent declares no modules.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.contacts.list.ContactListFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for ContactListFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface ContactListFragmentSubcomponent extends AndroidInjector<ContactListFragment> {
  /**
   * The seeded fragment becomes a binding here, and `create(fragment)` seeds and then builds the
   * injector.
   */
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<ContactListFragment> {}
}
