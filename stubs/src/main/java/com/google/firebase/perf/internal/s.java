// Stand-in for firebase-perf's obfuscated s (not served), as
// src/main/java/com/google/firebase/perf/internal/SessionManager.java uses it: one perf session, an id and its start.
package com.google.firebase.perf.internal;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class s {

    private static final long MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(4);

    private final String id = UUID.randomUUID().toString().replace("-", "");
    private final long startMillis = System.currentTimeMillis();

    /** A new session. */
    public static s s() {
        return new s();
    }

    /** Whether the session is older than its maximum age. */
    public boolean o() {
        return System.currentTimeMillis() - startMillis > MAX_AGE_MILLIS;
    }

    /** The session id. */
    public String p() {
        return id;
    }

    /** Whether gauges are collected for this session: never here. */
    public boolean q() {
        return false;
    }
}
