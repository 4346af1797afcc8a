package com.google.cloud.next.di;

import com.google.cloud.next.ui.connect.scancode.BarcodeScanFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for BarcodeScanFragment; Builder is bound to the same type.
 */
public interface ScanCodeInjector extends AndroidInjector<BarcodeScanFragment> {
    abstract class Builder extends AndroidInjector.Builder<BarcodeScanFragment> {}
}
