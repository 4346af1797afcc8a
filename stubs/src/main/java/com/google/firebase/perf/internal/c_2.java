// Stand-in for firebase-perf's obfuscated c_2 (not served), as
// src/main/java/com/google/firebase/perf/internal/SessionManager.java uses it: a callback told of each new session.
package com.google.firebase.perf.internal;

public interface c_2 {

    void zza(s session);
}
