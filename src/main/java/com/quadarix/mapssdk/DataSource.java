/*
 * Contract for cached data: read, save, async load, clear and an offline-availability check.
 */
package com.quadarix.mapssdk;

public interface DataSource<T> {

    T get();

    void save(T payload);

    void getMIDataAsync(DataReadyListener<T> callback);

    void clearCachedData();

    boolean isOfflineDataAvailable();
}
