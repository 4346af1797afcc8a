package com.google.cloud.next.di;

import com.google.cloud.next.contactdetail.ContactDetailFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for ContactDetailFragment; Builder is bound to the same type.
 */
public interface SessionInjector extends AndroidInjector<ContactDetailFragment> {
    abstract class Builder extends AndroidInjector.Builder<ContactDetailFragment> {}
}
