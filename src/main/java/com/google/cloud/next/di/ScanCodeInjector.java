/*
 * Declares a Dagger subcomponent that, through its nested builder, injects members into a
 * BarcodeScanFragment.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.connect.scancode.BarcodeScanFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ScanCodeInjector extends AndroidInjector<BarcodeScanFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<BarcodeScanFragment> {}
}
