/*
 * Generic cache contract covering saving, reading, clearing, offline availability and
 * listener-based sync loading.
 */
package com.quadarix.mapssdk;

interface DataCache<T> {

    void save(T data);

    T get();

    void clearCachedData();
    boolean isOfflineDataAvailable();
    void getMIDataSync(DataReadyListener<T> listener);
}
