/*
 * Contract for a floor-picking control. It is added to a ViewGroup, filled from a Building, shown
 * or hidden, told about map zoom changes, and reports picks to a listener; setFloor takes a
 * zero-based index.
 */
package com.quadarix.mapssdk;

import android.view.ViewGroup;

import java.util.List;

public interface FloorSelector {

    void addToView( ViewGroup layout );

    void show( boolean show, boolean ignoreEmptyList );

    boolean isVisible();

    boolean isAutoPopulateEnabled();

    boolean isAutoFloorChangeEnabled();

    void populateList( Building building );

    void setFloor( int zeroBasedIndex );

    void populateList( Building building, List<Building> buildings );

    int getCurrentFloorIndex();

    void setOnFloorSelectedListener( FloorSelectedListener floorSelectedListener );

    void onMapZoomLevelChanged( float zoomLevel );
}
