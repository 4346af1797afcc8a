// Stand-in for com.google.android.gms.internal.firebase_perf.zzbt (firebase-perf, not served),
// as src/main/java/com/google/firebase/perf/internal/SessionManager.java uses it: the app's
// process state.
package com.google.android.gms.internal.firebase_perf;

public enum zzbt {
    FOREGROUND,
    BACKGROUND
}
