package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RoutePolyline implements Tagged {

    @SerializedName("points")
    private String points;

    /**
     * Get a list of the points that make up the route.
     *
     * @return A list of GeoPoints.
     */
    public List<GeoPoint2> getPoints() {
        // Builds a new list and decodes the string again on every call.
        List<GeoPoint2> pointsList = new ArrayList<>();

        List<LatLng> pathList = GeoPathUtils.decode(points);

        for (LatLng p : pathList) {
            // Each decoded point gets 0.0 as its third value.
            pointsList.add(new GeoPoint2(p.latitude, p.longitude, 0.0));
        }

        return pointsList;
    }

    public String getPointsEncoded() {
        return points;
    }
}
