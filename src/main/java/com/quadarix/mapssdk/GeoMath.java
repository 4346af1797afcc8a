package com.quadarix.mapssdk;

public class GeoMath
{
    /**
    * Earth mean radius length in meter.
    */
    public static final double EARTH_MEAN_RADIUS = 6371009.0;
    /**
     * Equals EARTH_MEAN_RADIUS × π/180: 6371009 × 0.01745329 ≈ 111195.08 m.
     */
    public static final double EARTH_METERS_PR_LAT_DEGREE = 111195.08372419141;

    /**
    * Clamps input number to the [0, 1] range.
    *
    * @return n clamped to [0, 1] range
    */
    static double clamp01( double n ) {
        return n < 0.0 ? 0.0 : ( n > 1.0 ? 1.0 : n );
    }

    /**
    * Wraps input angle in radians to the [-pi, pi) range.
    *
    * @return Input angle wrapped to [-pi, pi) range
    */
    static double wrapRadians( double radians ) {
        final double pi = Math.PI;
        return
            radians < -pi || radians >= pi
                ? ( ( radians - -pi ) % ( 2.0 * pi ) + 2.0 * pi ) % ( 2.0 * pi ) + -pi
                : radians;
    }

    /**
    * Computes the cross term of the given values.
    *
    * @param u Scaled part of the cross term
    * @param v Scaled part of the cross term
    */
    static double sqrtCrossTerm( double u, double v )
    {
        double ug = Math.sqrt( u * ( 1.0 - u ) );
        double vg = Math.sqrt( v * ( 1.0 - v ) );

        return (ug + vg - ( ug * v + vg * u ) * 2.0 ) * 2.0;
    }

    /**
    * Transforms a latitude to a Y value in web mercator projection.
    */
    static double mercatorY( double latitude )
    {
        // Takes radians; the result grows without bound as latitude nears ±π/2.
        return Math.log( Math.tan( latitude * 0.5 + Math.PI * 0.25 ) );
    }

    /**
    * Converts a Y value from web mercator projection to a latitude.
    */
    static double inverseMercatorY( double y )
    {
        return Math.atan( Math.exp( y ) ) * 2.0 - Math.PI * 0.5;
    }

    /**
    * Computes the haversine of the given angle: sin(a * 0.5) ^ 2
    */
    static double haversine( double angle )
    {
        double s = Math.sin( angle * 0.5 );
        return s * s;
    }

    /**
    * Computes the inverse haversine of the given value: 2 * asin(sqrt(n))
    */
    static double inverseHaversine( double n )
    {
        // n must lie in [0, 1], or sqrt or asin give NaN.
        return Math.asin( Math.sqrt( n ) ) * 2.0;
    }

    /**
    * Computes 2 * sqrt(n * (1 - n)).
    */
    static double sqrtComplement( double n )
    {
        return 2.0 * Math.sqrt( n * ( 1.0 - n ) );
    }

    /**
    * Computes (1 - sqrt(1 - rad ^ 2)) / 2 in a form that avoids cancellation for small values.
    */
    static double halfTanSquared( double rad )
    {
        double u = rad * rad;
        // Valid only for |rad| <= 1; beyond that the square root is NaN.
        return u / ( 1.0 + Math.sqrt( 1.0 - u ) ) * 0.5;
    }

    /**
    * Computes haversine between two lat/lng pairs, given in radians.
    *
    * @param lat1
    * @param lat2
    * @param lngDelta
    */
    static double haversineAngle( double lat1, double lat2, double lngDelta )
    {
        // Gives the haversine of the central angle; inverseHaversine of it times the radius is the
        // distance.
        return haversine( lat1 - lat2 ) + haversine( lngDelta ) * Math.cos( lat1 ) * Math.cos( lat2 );
    }

    /**
    * Calculates the shortest distance from a point to a line formed by two points
    *
    * @param p1
    * @param q1
    * @param p
    * @return distance as a double
    */
    public static double getDistanceToLine( GeoPoint2 p1, GeoPoint2 q1, GeoPoint2 p )
    {
        // Treats degrees of lat and lng as a flat plane and converts the result to metres with the
        // latitude-degree length.
        double px = p.getLat()  - p1.getLat();
        double py = p.getLng() - p1.getLng();

        double qx = q1.getLat() - p1.getLat();
        double qy = q1.getLng() - p1.getLng();

        double dot = px*qx + py*qy;

        double len2 = qx*qx + qy*qy;
        // A zero-length segment gives param 0, so the distance is measured to p1.
        double param = ( len2 != 0 ) ? dot / len2 : 0;

        double pDashX;
        double pDashY;

        // param is clamped to the segment, so points beyond either end measure to the nearer
        // endpoint.
        if ( param <= 0 ) {
            pDashX = p1.getLat();
            pDashY = p1.getLng();
        }
        else if ( param > 1 ) {
            pDashX = q1.getLat();
            pDashY = q1.getLng();
        }
        else {
            pDashX = p1.getLat() + param * qx;
            pDashY = p1.getLng() + param * qy;
        }

        double dx = p.getLat()  - pDashX;
        double dy = p.getLng() - pDashY;

        return Math.sqrt( dx*dx + dy*dy ) * EARTH_METERS_PR_LAT_DEGREE;

    }
}
