package com.quadarix.mapssdk;

/**
 * Interface definition for callbacks indicating that a floor has been selected
 */
public interface FloorSelectedListener {

    /**
     * Called when floor has been selected.
     *
     * @param floor the z-index of the selected floor
     */
    void onFloorSelected(int floor);

}
