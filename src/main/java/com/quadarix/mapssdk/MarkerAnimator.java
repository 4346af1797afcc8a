/*
 * Glides a map Marker or Circle from its current position to a new one over 500 ms by
 * interpolating latitude and longitude linearly. Each animate method captures the start position
 * and the total offset once, and a ValueAnimator then calls the matching interpolate method on
 * every frame with the elapsed fraction.
 */
package com.quadarix.mapssdk;

import android.animation.ValueAnimator;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MarkerAnimator
{


    static void animateMarker( final Marker marker, final LatLng newPosition )
    {
        final LatLng currPosition = marker.getPosition();
        final double dLat = newPosition.latitude - currPosition.latitude;
        final double dLng = newPosition.longitude - currPosition.longitude;

        // ValueAnimator runs only on a Looper thread, so this must be called from one, normally
        // the main thread where map objects may be changed.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat( 0, 1 );
        valueAnimator.addUpdateListener( ( ValueAnimator animation ) -> interpolateMarker( marker, dLat, currPosition, dLng, animation ) );
        valueAnimator.setDuration( 500 );
        valueAnimator.start();
    }

    private static void interpolateMarker( Marker marker, double dLat, LatLng currPosition, double dLng,
                                           ValueAnimator anim )
    {
        final float amount = anim.getAnimatedFraction();

        // Position is start plus fraction times offset: moving from latitude 10 to 12, a fraction
        // of 0.25 places the marker at 10.5, and longitude is blended the same way.
        marker.setPosition( new LatLng( currPosition.latitude + amount * dLat, currPosition.longitude + amount * dLng ) );
    }


    static void animateCircle( final Circle circle, final LatLng newPosition )
    {
        final LatLng currPosition = circle.getCenter();
        final double dLat = newPosition.latitude - currPosition.latitude;
        final double dLng = newPosition.longitude - currPosition.longitude;

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat( 0, 1 );

        valueAnimator.addUpdateListener( ( ValueAnimator animation ) -> interpolateCircle( circle, dLat, currPosition, dLng, animation ) );

        valueAnimator.setDuration( 500 );
        valueAnimator.start();
    }

    private static void interpolateCircle( Circle circle, double dLat, LatLng currPosition, double dLng,
                                           ValueAnimator anim )
    {
        final float amount = anim.getAnimatedFraction();

        circle.setCenter( new LatLng( currPosition.latitude + amount * dLat, currPosition.longitude + amount * dLng ) );
    }


}
