package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a GeoJSON LineString object.
 */
public class GeoJsonLineString extends GeoJsonObject
{
	/**
	 * Gets a list of {@link GeoPoint2} objects that represent the geometry of the GeoJSON LineString.
	 * The latitude is stored in GeoJSON in the Y axis, the longitude in the X axis - this is why the coordinates are swapped.
	 * If the geometry has Z axis data (elevation) this is stored in the Z axis - so the list of coordinates are three elements long.
	 *
	 * @return  A list of {@link GeoPoint2} objects that represent the geometry of the GeoJSON LineString
	 */
    public List<GeoPoint2> getPoints()
    {
        List<GeoPoint2> points = new ArrayList<>();
        // GeoJSON positions are [lon, lat] or [lon, lat, elevation], so indices 1 and 0 are
        // swapped into latitude, longitude order. Values beyond the third are ignored. A position
        // with fewer than two values throws ArrayIndexOutOfBoundsException.
        for (Double[] lonLatElevation : coordinates) {
            if (lonLatElevation.length>2) {
                points.add( new GeoPoint2(lonLatElevation[1], lonLatElevation[0], lonLatElevation[2]) );
            } else {
                points.add( new GeoPoint2(lonLatElevation[1], lonLatElevation[0]) );
            }
        }

        return points;
    }
}
