// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, which needs the Google Play services
// app): a marker drawn on a GoogleMap, made by GoogleMap.addMarker. It keeps its state; the map that drew it
// keeps one info window open at a time.
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng position;
    private String title;
    private boolean visible;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0.0f;
    private boolean flat;
    private float rotation;
    private float alpha = 1.0f;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.position = options.position;
        this.title = options.title;
        this.visible = options.visible;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final void setPosition(LatLng position) {
        this.position = position;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** Hiding the marker closes its info window. */
    public final void setVisible(boolean visible) {
        if (!visible) {
            hideInfoWindow();
        }
        this.visible = visible;
    }

    public final void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public final void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public final void setInfoWindowAnchor(float anchorU, float anchorV) {
        this.infoWindowAnchorU = anchorU;
        this.infoWindowAnchorV = anchorV;
    }

    public final void setFlat(boolean flat) {
        this.flat = flat;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public final Object getTag() {
        return tag;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    /** Only a visible marker opens its info window. */
    public final void showInfoWindow() {
        if (visible && !infoWindowShown) {
            infoWindowShown = true;
            onInfoWindowChanged(true);
        }
    }

    public final void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            onInfoWindowChanged(false);
        }
    }

    public final boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The map that drew this marker hears here when its info window opens or closes. */
    protected void onInfoWindowChanged(boolean shown) {
    }
}
