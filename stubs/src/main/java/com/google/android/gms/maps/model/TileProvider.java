// Stand-in for com.google.android.gms.maps.model.TileProvider (play-services-maps, which needs the Google Play
// services app): gives the tile image at x, y and zoom.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at that place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
