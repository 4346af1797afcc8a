/*
 * Keeps one process-wide session object and replaces it as the app changes state. zza takes each
 * state change: FOREGROUND always renews the session, and other states renew only when session.o()
 * is true, otherwise just updating gauge collection. Renewing hands the new session to every live
 * registered callback, then drives GaugeManager according to session.q(). Only the callback set is
 * locked; the session field is not.
 */
package com.google.firebase.perf.internal;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_perf.zzbt;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Session manager class is used to manage a {@link s}. Java client gets notified when
 * an Application starts or goes to the background. Java clients can make a request to change
 * the global perf session.
 */
@Keep
public class SessionManager extends d_2 {

  /**
   * Built eagerly when the class loads, so getInstance never returns null.
   */
  @SuppressLint("StaticFieldLeak")
  private static final SessionManager instance = new SessionManager();

  private final GaugeManager gaugeManager;
  /**
   * WeakReference does not override equals, so unregistering needs the same reference object that
   * was registered.
   */
  private final Set<WeakReference<c_2>> callbacks = new HashSet<>();

  private s session;
  private final a_2 configResolver;

  private SessionManager() {
    this(GaugeManager.zzbe(), s.s(), a_2.c());
  }

  public static SessionManager getInstance() {
    return instance;
  }

  @Override
  public final void zza(zzbt appState) {
    super.zza(appState);
    // The superclass still sees the state before this early return when configResolver.a() is
    // true.
    if (configResolver.a()) {
      return;
    }
    if (appState == zzbt.FOREGROUND) {
      renewSession(appState);
    } else if (!renewSessionIfExpired()) {
      updateGaugeCollection(appState);
    }
  }

  public final void renewSession(zzbt appState) {
    this.session = s.s();

    synchronized (callbacks) { // 通知所有注册的回调
      for (Iterator<WeakReference<c_2>> it = callbacks.iterator(); it.hasNext();) {
        c_2 callback = it.next().get();
        if (callback != null) {
          callback.zza(this.session);
        } else {
          // Cleared references are pruned through the iterator, which avoids
          // ConcurrentModificationException.
          it.remove();
        }
      }
    }

    if (session.q()) {
      gaugeManager.zzc(session.p(), appState);
    }

    updateGaugeCollection(appState);
  }

  public final s getSession() {
    return session;
  }

  final boolean renewSessionIfExpired() {
    if (session.o()) {
      // The renewal takes its state from configResolver.b(), not from the caller.
      renewSession(configResolver.b());
      return true;
    }
    return false;
  }

  public final void unregisterCallback(WeakReference<c_2> callback) {
    synchronized (callbacks) {
      callbacks.remove(callback);
    }
  }

  @VisibleForTesting
  private SessionManager(
      GaugeManager gaugeManagerParam,
      s sessionParam,
      a_2 configResolver) {
    gaugeManager = gaugeManagerParam;
    session = sessionParam;
    this.configResolver = configResolver;
    zzay();
  }

  private final void updateGaugeCollection(zzbt appState) {
    if (session.q()) {
      gaugeManager.zza(session.p(), appState);
    } else {
      gaugeManager.zzbf();
    }
  }

  public final void registerCallback(WeakReference<c_2> callback) {
    synchronized (callbacks) {
      callbacks.add(callback);
    }
  }

}
