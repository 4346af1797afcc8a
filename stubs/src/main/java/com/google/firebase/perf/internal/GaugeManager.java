// Stand-in for firebase-perf's GaugeManager (not served), as
// src/main/java/com/google/firebase/perf/internal/SessionManager.java uses it. No gauges (CPU, memory) are collected here.
package com.google.firebase.perf.internal;

import com.google.android.gms.internal.firebase_perf.zzbt;

public class GaugeManager {

    private static final GaugeManager INSTANCE = new GaugeManager();

    public static GaugeManager zzbe() {
        return INSTANCE;
    }

    /** Starts collecting for a session. */
    public void zza(String sessionId, zzbt appState) {
    }

    /** Records the device's gauge metadata for a session. */
    public void zzc(String sessionId, zzbt appState) {
    }

    /** Stops collecting. */
    public void zzbf() {
    }
}
