// Stand-in for com.google.android.gms.maps.model.Polygon (play-services-maps, which needs the Google Play services
// app): a polygon drawn on a GoogleMap, made by GoogleMap.addPolygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private final int fillColor;
    private final int strokeColor;
    private final float zIndex;

    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.points);
        this.holes = new ArrayList<>(options.holes);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.zIndex = options.zIndex;
    }

    public final void remove() {
        onRemove();
    }

    /** The map that drew this polygon drops it here. */
    protected void onRemove() {
    }
}
