// Stand-in for com.google.android.gms.maps.Projection (play-services-maps, which needs the Google Play services
// app): turns places into points of the map's view and back, for the camera the map had when it was asked (Web
// Mercator at the camera's zoom, the target in the middle of the view; tilt and bearing are not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** The world's width and height at zoom 0, in dp. */
    static final double WORLD_DP = 256.0;
    /** Mercator stops short of the poles. */
    private static final double MAX_LATITUDE = 85.05112878;

    final CameraPosition camera;
    private final int width;
    private final int height;
    /** Pixels of the world's width and height at this zoom. */
    private final double worldSize;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
        this.worldSize = WORLD_DP * density * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = (x(location.longitude) - x(camera.target.longitude)) * worldSize;
        // The shorter way round the world
        dx = ((dx + worldSize / 2) % worldSize + worldSize) % worldSize - worldSize / 2;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldX = x(camera.target.longitude) + (point.x - width / 2.0) / worldSize;
        double worldY = y(camera.target.latitude) + (point.y - height / 2.0) / worldSize;
        worldY = Math.max(0.0, Math.min(1.0, worldY));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
        return new LatLng(latitude, worldX * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds;
        if (width >= worldSize) {
            // The view is wider than the world: every longitude shows
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0),
                    new LatLng(farRight.latitude, Math.nextDown(180.0)));
        } else {
            bounds = new LatLngBounds(nearLeft, farRight);
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** The largest zoom at which the bounds fit in the view less padding on each side. */
    float zoomToFit(LatLngBounds bounds, int padding) {
        double fitWidth = width - 2.0 * padding;
        double fitHeight = height - 2.0 * padding;
        if (fitWidth <= 0 || fitHeight <= 0) {
            throw new IllegalStateException("newLatLngBounds: the padding leaves no room in a "
                    + width + "x" + height + " map view");
        }
        double spanX = bounds.northeast.longitude - bounds.southwest.longitude;
        if (spanX < 0) {
            spanX += 360.0;
        }
        spanX /= 360.0;
        double spanY = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double zoomZeroSize = WORLD_DP * density;
        double zoom = GoogleMap.MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(fitWidth / (spanX * zoomZeroSize)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(fitHeight / (spanY * zoomZeroSize)));
        }
        return (float) zoom;
    }

    /** Longitude as a share of the world's width, 0 at 180 west. */
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a share of the world's height, 0 at the top. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
