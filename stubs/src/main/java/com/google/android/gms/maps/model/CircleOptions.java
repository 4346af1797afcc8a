// Stand-in for com.google.android.gms.maps.model.CircleOptions (play-services-maps, which needs the Google Play
// services app): what GoogleMap.addCircle draws.
package com.google.android.gms.maps.model;

/**
 * Unlike the library class, it has no getters and isn't Parcelable, and its values sit in package
 * fields.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int fillColor;
    float strokeWidth = 10f;
    float zIndex;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** In meters. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
