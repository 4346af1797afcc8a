// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here): a local sign-in
// service. Nobody is signed in until signInLocal (called by the stand-in sign-in screen,
// com.firebase.ui.auth.SignInActivity, or by a test) signs in a user made from an email address.
// Listeners are called on the main thread when added, on sign-in and on sign-out.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

  public interface AuthStateListener {
    void onAuthStateChanged(FirebaseAuth auth);
  }

  public interface IdTokenListener {
    void onIdTokenChanged(FirebaseAuth auth);
  }

  private static FirebaseAuth instance;

  // One instance per running application, so that a new application (a new Robolectric test)
  // starts signed out and without the listeners of the previous one.
  private final Application application;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Listeners can't be removed here and go only with the whole instance when the Application
   * changes; FirebaseAuth has removeAuthStateListener and removeIdTokenListener.
   */
  private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
  private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();
  private volatile FirebaseUser currentUser;

  private FirebaseAuth(Application application) {
    this.application = application;
  }

  public static synchronized FirebaseAuth getInstance() {
    Application current = ActivityThread.currentApplication();
    if (instance == null || instance.application != current) {
      instance = new FirebaseAuth(current);
    }
    return instance;
  }

  @Nullable
  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public void addAuthStateListener(AuthStateListener listener) {
    authStateListeners.add(listener);
    mainHandler.post(() -> listener.onAuthStateChanged(this));
  }

  public void addIdTokenListener(IdTokenListener listener) {
    idTokenListeners.add(listener);
    mainHandler.post(() -> listener.onIdTokenChanged(this));
  }

  /** Stand-in only: signs in the local user for this email and returns it. */
  public FirebaseUser signInLocal(String email) {
    FirebaseUser user = new FirebaseUser(email);
    currentUser = user;
    notifyListeners();
    return user;
  }

  public void signOut() {
    if (currentUser != null) {
      currentUser = null;
      notifyListeners();
    }
  }

  private void notifyListeners() {
    mainHandler.post(() -> {
      for (AuthStateListener listener : authStateListeners) {
        listener.onAuthStateChanged(this);
      }
      for (IdTokenListener listener : idTokenListeners) {
        listener.onIdTokenChanged(this);
      }
    });
  }
}
