// Stand-in for firebase-perf's obfuscated d_2 (not served), the superclass of
// src/main/java/com/google/firebase/perf/internal/SessionManager.java: a handler told of the app's process state.
// No process-state monitor runs here, so nothing calls it but its subclass.
package com.google.firebase.perf.internal;

import com.google.android.gms.internal.firebase_perf.zzbt;

public class d_2 {

    /** Called with the new state when the app enters the foreground or the background. */
    public void zza(zzbt appState) {
    }

    /** Registers for state changes. */
    protected void zzay() {
    }
}
