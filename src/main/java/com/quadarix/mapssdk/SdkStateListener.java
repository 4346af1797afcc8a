package com.quadarix.mapssdk;

/**
 * Listener slot of MapControl for SDK state changes; MapControl only holds and clears it.
 */
public interface SdkStateListener {
}
