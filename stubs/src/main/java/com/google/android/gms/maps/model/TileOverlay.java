// Stand-in for com.google.android.gms.maps.model.TileOverlay (play-services-maps, which needs the Google Play
// services app): a tile layer drawn on a GoogleMap, made by GoogleMap.addTileOverlay. The stand-in map draws no
// tiles, so it asks the provider for none and keeps none.
package com.google.android.gms.maps.model;

public class TileOverlay {

    private final TileProvider tileProvider;
    private boolean visible;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.tileProvider;
        this.visible = options.visible;
    }

    public final void remove() {
        onRemove();
    }

    /** Tiles already fetched would be fetched again; none are kept here. */
    public final void clearTileCache() {
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The map that drew this overlay drops it here. */
    protected void onRemove() {
    }
}
