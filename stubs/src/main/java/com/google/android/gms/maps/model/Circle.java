// Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps, which needs the Google Play services
// app): a circle drawn on a GoogleMap, made by GoogleMap.addCircle.
package com.google.android.gms.maps.model;

/**
 * Stores the center, radius, visibility and style taken from CircleOptions, and rejects options
 * without a center; the setters only change the stored fields.
 */
public final class Circle {

    private LatLng center;
    private double radius;
    private boolean visible = true;
    private final int fillColor;
    private final float strokeWidth;
    private final float zIndex;

    public Circle(CircleOptions options) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center in CircleOptions");
        }
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
        this.zIndex = options.zIndex;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
