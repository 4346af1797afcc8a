/*
 * Dagger generates the implementation, and `inject(fragment)` fills the `@Inject` fields of a
 * `ContactDetailFragment` from the parent graph.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.contactdetail.ContactDetailFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for ContactDetailFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface ContactDetailFragmentSubcomponent extends AndroidInjector<ContactDetailFragment> {
    /**
     * `AndroidInjector.Builder` takes the fragment as its seed, so the fragment is also available
     * as a binding inside this subcomponent.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ContactDetailFragment> {}
}
