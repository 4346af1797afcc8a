// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, which needs the Google Play services
// app): a camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** Where the camera goes, from where it is (the map's current projection). */
    interface Move {
        CameraPosition from(Projection current);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
