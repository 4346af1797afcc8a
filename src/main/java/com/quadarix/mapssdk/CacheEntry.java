/*
 * Pairs a string payload with the millisecond time it was stored, and keeps that time formatted as
 * text.
 */
package com.quadarix.mapssdk;

final class CacheEntry {
      String payload;
      long timestampMillis;
      String formattedTime;

    public CacheEntry(String payload, long timestamp) {
        this.payload = payload;
        this.timestampMillis = timestamp;
        // Integer division turns milliseconds into whole seconds for formatDate, so 5500 becomes
        // 5.
        this.formattedTime = HttpDateUtils.formatDate(timestamp/1000);
    }

    @Override
    public final String toString() {
        return super.toString();
    }

}
