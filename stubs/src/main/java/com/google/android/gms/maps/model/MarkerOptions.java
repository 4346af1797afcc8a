// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, which needs the Google Play
// services app): what GoogleMap.addMarker draws.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
