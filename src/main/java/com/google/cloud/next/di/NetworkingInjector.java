package com.google.cloud.next.di;

import com.google.cloud.next.faq.FaqDetailFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for FaqDetailFragment; Builder is bound to the same type.
 */
public interface NetworkingInjector extends AndroidInjector<FaqDetailFragment> {
    abstract class Builder extends AndroidInjector.Builder<FaqDetailFragment> {}
}
