// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions (play-services-maps, which needs the Google
// Play services app): what GoogleMap.addTileOverlay draws.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider tileProvider;
    boolean fadeIn = true;
    boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
