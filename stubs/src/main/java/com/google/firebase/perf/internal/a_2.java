// Stand-in for firebase-perf's obfuscated a_2 (not served), as
// src/main/java/com/google/firebase/perf/internal/SessionManager.java uses it: the perf configuration.
package com.google.firebase.perf.internal;

import com.google.android.gms.internal.firebase_perf.zzbt;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 c() {
        return INSTANCE;
    }

    /** Whether session handling is switched off: it is not. */
    public boolean a() {
        return false;
    }

    /** The process state a renewed session starts in. */
    public zzbt b() {
        return zzbt.FOREGROUND;
    }
}
