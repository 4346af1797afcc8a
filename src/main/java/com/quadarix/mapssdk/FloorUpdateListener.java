package com.quadarix.mapssdk;

/**
 *  Notifies the listener when the current Building or Floor has changed.
 */
public interface FloorUpdateListener {

    /**
     *  This is called when the floor displayed on the map has changed.
     *
     * @param building The Building the map is currently on.
     * @param floorIndex The floor index the map is currently on.
     */
    void onFloorUpdate(Building building, int floorIndex);
}
