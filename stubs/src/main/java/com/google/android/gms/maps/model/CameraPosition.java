// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps, which needs the Google Play
// services app): where the map's camera looks (target, zoom, tilt, bearing), compared by value.
package com.google.android.gms.maps.model;

import java.util.Objects;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Tilt and bearing are kept as given; the real CameraPosition throws IllegalArgumentException
     * for a tilt outside 0 to 90 and wraps the bearing into [0, 360).
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = Objects.requireNonNull(target, "null camera target");
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CameraPosition)) {
            return false;
        }
        CameraPosition that = (CameraPosition) other;
        return target.equals(that.target) && Float.compare(zoom, that.zoom) == 0
                && Float.compare(tilt, that.tilt) == 0 && Float.compare(bearing, that.bearing) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, zoom, tilt, bearing);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }

    /** Starts from zoom, tilt and bearing 0; build() needs a target. */
    public static final class Builder {

        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
