package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a timestamp read from JSON
 */
final class TimestampHolder {

    /**
     * Stays 0 when the JSON has no timestamp field.
     */
    @SerializedName("timestamp")
    public long timestamp;

    TimestampHolder() {
    }
}
