/*
 * Callback that reports through one boolean whether a state is now ready.
 */
package com.quadarix.mapssdk;

public interface StateChangeListener {
    void onStateChanged(boolean ready);
}
