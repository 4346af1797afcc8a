/*
 * Contract for a positioning source that callers start by provider id, either at once or after a
 * delay, and stop the same way. It reports results to registered PositionListener instances and
 * state changes to StateChangeListener instances. It also exposes a permission check that answers
 * through a PermissionListener, a running flag, the required permission strings and the latest
 * PositionResult, while terminate ends any background work.
 */
package com.quadarix.mapssdk;

public interface PositionProvider
{

    /**
     * Start this provider
     */
    void startPositioning( String providerId );

    /**
     * Check if the user has given PS permissions
     *
     * @param permissionListener
     */
    void checkPermissionsAndPSEnabled( PermissionListener permissionListener );

    /**
     * Return the current status for PS
     */
    boolean isPSEnabled();

    /**
     * Return the required permissions
     */
    String[] getRequiredPermissions();

    /**
     * Delayed start of this provider
     *
     * @param providerId
     */
    public void startPositioningAfter( int delayMs, String providerId );


    /**
     * Stop the provider
     */
    void stopPositioning( String providerId );


    /**
     * Cease any background operation
     */
    void terminate();


    /**
     * Sets the id of this provider.
     */
    void setProviderId( String id );

    /**
     * Read side of setProviderId; start and stop calls receive their provider id as a separate
     * argument.
     */
    String getProviderId();

    /**
     * Check if the provider is currently running.
     */
    boolean isRunning();

    /**
     * Register a position update listener
     *
     * @param listener
     */
    void addOnPositionUpdateListener( final PositionListener listener );

    /**
     * Unregister a position update listener
     *
     * @param listener
     */
    void removeOnPositionUpdateListener( final PositionListener listener );


    ////// StateChange listeners

    /**
     * Adds a {@link StateChangeListener} to listen for position provider changes.
     *
     * @param sl A {@link StateChangeListener} to get notified about position provider state changes.
     */
    void addOnstateChangedListener( StateChangeListener sl );


    /**
     * Removes a {@link StateChangeListener} to listen for position provider changes.
     *
     * @param sl A {@link StateChangeListener} to remove from the state change callbacks.
     */
    void removeOnstateChangedListener( StateChangeListener sl );


    ///////// Last known PositionResult

    PositionResult getLatestPosition();

}
