// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, which needs the Google Play
// services app): the camera moves the code asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    /** A new target; zoom, tilt and bearing stay. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(current -> {
            CameraPosition camera = current.camera;
            return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
        });
    }

    /**
     * Looks at the centre of the bounds, at the largest zoom that shows them whole inside the view less
     * padding pixels on each side; tilt and bearing go to 0.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Before layout this fits the bounds to the screen's size; the real map throws
        // IllegalStateException for this update then.
        return new CameraUpdate(current -> new CameraPosition(bounds.getCenter(), current.zoomToFit(bounds, padding), 0f, 0f));
    }
}
