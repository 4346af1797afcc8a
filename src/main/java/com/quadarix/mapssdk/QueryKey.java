package com.quadarix.mapssdk;

import java.util.Set;

class QueryKey {

    static final String TAG = "c7";

    CacheEntry source;
    String[] keys;

    /**
     * Create a query key.
     *
     * @param sc - the SessionConfig associated with the query; its backend URLs become the keys.
     * @param relativeParamsSize - passed on to the CacheEntry together with the session token
     */
    QueryKey(SessionConfig sc, long relativeParamsSize) {
        // Shares the session's array rather than cloning it, unlike the String[] constructor.
        keys = sc.backendUrls;
        source = new CacheEntry(sc.sessionToken, relativeParamsSize);
    }


    QueryKey(Set<String> keys) {
        // Key order follows the set's iteration order. source stays null in both set-based
        // constructors.
        this.keys = keys.toArray(new String[0]);
        this.source = null;
    }

    QueryKey(String[] keys) {
        this.keys = keys.clone();
        this.source = null;
    }
}
