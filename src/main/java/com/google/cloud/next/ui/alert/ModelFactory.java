/*
 * A shared single factory whose get returns a new AlertViewModel on each call, built with no
 * arguments.
 */
package com.google.cloud.next.ui.alert;

import dagger.internal.Factory;

public final class ModelFactory implements Factory<AlertViewModel> {

    private static final ModelFactory INSTANCE = new ModelFactory();

    public static ModelFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public AlertViewModel get() {
        return new AlertViewModel();
    }

}
