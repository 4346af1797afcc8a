/*
 * Contract for one positioning fix: a GeoPoint2 with floor index, heading, probability and status,
 * linked back to the PositionProvider that produced it and optionally to an Android Location.
 */
package com.quadarix.mapssdk;

import android.location.Location;

/**
 * Base interface implemented by a result from a {@link PositionProvider}.
 */

public interface PositionResult
{

    /**
     * The coordinates of the fix; floor and heading are kept in their own accessors.
     */
    GeoPoint2 getPoint();

    /**
     * @return The floor Z-index of the detected location
     */
    int getFloor();

    /**
     * @param floor The floor Z-index of the detected location
     */
    void setFloor( int floor );

    /**
     * @return The direction the user is heading to in degrees.
     */
    double getHeadingDegrees();

    /**
     * @param headingDegrees The direction the user is heading to in degrees.
     */
    void setHeadingDegrees( double headingDegrees );

    PositionProvider getProvider();

    void setProvider( PositionProvider provider );

    String getStatus();

    /**
     * Set the Position Accuracy for this position.
     *
     * @param probability
     */
    void setProbability( double probability );

    /**
     * Return the probability for this position.
     */
    double getProbability();


    /**
     * @deprecated
     */
    @Deprecated
    public double getRoundtrip();


    /**
     * @deprecated
     */
    @Deprecated
    float getAge();

    Location getAndroidLocation();

    void setAndroidLocation( Location locationList );


}
