/*
 * Moves or animates a GoogleMap camera to a new target while carrying over the current camera's
 * tilt and bearing. updateCamera also keeps the current zoom, while updateCameraZoom replaces it
 * with the given level. A null map, camera position or target makes either method do nothing, and
 * the animate flag chooses between a smooth animateCamera and an immediate moveCamera.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

final class CameraHelper
{


    static void updateCamera( GoogleMap googleMap, CameraPosition cameraPosition, GeoPoint2 targetPoint, boolean animate )
    {
        if ( ( googleMap != null ) && ( cameraPosition != null ) && ( targetPoint != null ) )
        {
            // Only the target changes, since zoom, tilt and bearing are copied from the given
            // position, so passing the map's current camera position recenters the view without
            // altering its angle.
            CameraPosition target = new CameraPosition.Builder().target( targetPoint.getLatLng() )
                    .zoom( cameraPosition.zoom )
                    .tilt( cameraPosition.tilt )
                    .bearing( cameraPosition.bearing )
                    .build();
            if ( animate )
            {
                googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( target ) );
            }
            else
            {
                googleMap.moveCamera( CameraUpdateFactory.newCameraPosition( target ) );
            }

        }
    }

    static void updateCameraZoom( GoogleMap googleMap, CameraPosition cameraPosition, GeoPoint2 targetPoint, float zoom, boolean animate )
    {
        if ( ( googleMap != null ) && ( cameraPosition != null ) && ( targetPoint != null ) )
        {
            CameraPosition target = new CameraPosition.Builder().target( targetPoint.getLatLng() )
                    .tilt( cameraPosition.tilt )
                    .zoom( zoom )
                    .bearing( cameraPosition.bearing )
                    .build();
            if ( animate )
            {
                googleMap.animateCamera( CameraUpdateFactory.newCameraPosition( target ) );
            }
            else
            {
                googleMap.moveCamera( CameraUpdateFactory.newCameraPosition( target ) );
            }

        }

    }

}
