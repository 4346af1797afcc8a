package com.google.cloud.next.di;

import com.google.cloud.next.ui.common.primary.PrimaryNavActivity;
import dagger.android.AndroidInjector;

/**
 * Members injector for PrimaryNavActivity; Builder is bound to the same type.
 */
public interface PrimaryNavActivityInjector extends AndroidInjector<PrimaryNavActivity> {
  abstract class Builder extends AndroidInjector.Builder<PrimaryNavActivity> {
  }
}
