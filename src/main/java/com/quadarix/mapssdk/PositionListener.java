package com.quadarix.mapssdk;

/**
 * Callbacks from a PositionProvider for a new position, a failed retrieval, or the start of a
 * retrieval attempt.
 */
public interface PositionListener {

    /**
     * Will be called by a positionProvider when a new position is received.
     *
     * @param e The new position.
     */
    void onPositionUpdate(PositionResult e);

    /**
     * Will be called by a positionProvider when the location retrieval operation fails.
     *
     * @param provider The PositionProvider used to attempt the location retrieval operation.
     */
    void onPositionFailed(PositionProvider provider);

    /**
     * Will be called by a positionProvider when the position provider is attempting to retrieve a position.
     *
     * @param provider The PositionProvider that is attempting to retrieve the location.
     */
    void onPositioningStarted(PositionProvider provider);
}
