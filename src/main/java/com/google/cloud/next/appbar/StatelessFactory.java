/*
 * Hands out one shared factory instance whose get builds a new SessionSearchViewModel on every
 * call and needs no dependencies.
 */
package com.google.cloud.next.appbar;

import dagger.internal.Factory;

public final class StatelessFactory implements Factory<SessionSearchViewModel> {

    private static final StatelessFactory INSTANCE = new StatelessFactory();

    public static StatelessFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public SessionSearchViewModel get() {
        return new SessionSearchViewModel();
    }

}
