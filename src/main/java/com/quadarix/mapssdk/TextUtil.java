/*
 * Static helpers for formatting coordinates, checking collections for null or empty, casting
 * without exceptions and building a hex id from the nanosecond clock.
 */
package com.quadarix.mapssdk;

import java.util.Collection;
import java.util.Map;

public class TextUtil
{
    public static String CoordToString( double val )
    {
        // Locale.ROOT keeps '.' as the decimal separator under any device locale; with 8 decimals,
        // 1.5 gives 1.50000000.
        return String.format( java.util.Locale.ROOT, "%.8f", val );
    }

    public static String CoordToString( double lat, double lon )
    {
        return String.format( java.util.Locale.ROOT, "%.8f,%.8f", lat, lon );
    }

    public static String CoordToString( double lat, double lon, int floor  ) { return String.format( java.util.Locale.ROOT, "%.8f,%.8f,%d", lat, lon, floor ); }

    public static String CoordToString( double x, double y, double z )
    {
        return String.format( java.util.Locale.ROOT, "%.8f,%.8f,%.8f", x, y, z );
    }

    public static boolean isNullOrEmpty( Collection<?> c )
    {
        return c == null || c.isEmpty();
    }

    public static boolean isNullOrEmpty( Map<?, ?> c ) { return c == null || c.isEmpty(); }

    public static <T> T castAs(Class<T> type, Object o) {
        // Yields null instead of throwing when o is null or of another type.
        return type.isInstance(o) ? type.cast(o) : null;
    }

    /**
     * Formats nanoTime as 24 zero-padded uppercase hex digits, so 255 gives 22 zeros followed by
     * FF.
     */
    public static String GenerateQuadaRixId() { return String.format( "%024X", System.nanoTime() ); }
}
