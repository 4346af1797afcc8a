package com.quadarix.mapssdk;

/**
 * A single character or byte counts as empty, the same as null.
 */
public class EmptinessUtils {
    public static boolean isEmpty( String value ) {
        // Treats null and strings shorter than two characters as empty.
        return value == null ||
                value.length() < 2;
    }

    public static boolean isEmpty( byte[] value ) {
        // Treats null and arrays shorter than two elements as empty.
        return value == null ||
                value.length < 2;
    }
}
