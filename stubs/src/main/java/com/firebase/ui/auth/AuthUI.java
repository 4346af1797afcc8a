// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth, needs firebase-auth, which is not served
// here): the sign-in intent opens the stand-in SignInActivity (one email field, one button); sign-out
// signs out of the stand-in FirebaseAuth. Providers, Smart Lock and the picker layout are accepted and
// ignored; the theme and the logo are passed on to SignInActivity.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public final class AuthUI {

  private static final AuthUI INSTANCE = new AuthUI();

  private AuthUI() {
  }

  public static AuthUI getInstance() {
    return INSTANCE;
  }

  public SignInIntentBuilder createSignInIntentBuilder() {
    return new SignInIntentBuilder();
  }

  public Task<Void> signOut(Context context) {
    // signs out the user of the context's own application: an application that has ended (an earlier
    // test's) signs out nobody
    if (context.getApplicationContext() == ActivityThread.currentApplication()) {
      FirebaseAuth.getInstance().signOut();
    }
    // The task is already complete here; the real signOut finishes later, after it also signs out
    // of the identity providers.
    return Tasks.forResult(null);
  }

  public static final class IdpConfig {

    private IdpConfig() {
    }

    public static final class GoogleBuilder {
      public IdpConfig build() {
        return new IdpConfig();
      }
    }

    public static final class EmailBuilder {
      public EmailBuilder setRequireName(boolean requireName) {
        return this;
      }

      public IdpConfig build() {
        return new IdpConfig();
      }
    }
  }

  public final class SignInIntentBuilder {

    private int theme;
    private int logo;

    private SignInIntentBuilder() {
    }

    public SignInIntentBuilder setTheme(int theme) {
      this.theme = theme;
      return this;
    }

    public SignInIntentBuilder setLogo(int logo) {
      this.logo = logo;
      return this;
    }

    public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
      return this;
    }

    public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
      return this;
    }

    public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout layout) {
      return this;
    }

    /** An intent for SignInActivity in the running application (the real one needs no Context either). */
    public Intent build() {
      return new Intent(ActivityThread.currentApplication(), SignInActivity.class)
          .putExtra(SignInActivity.EXTRA_THEME, theme)
          .putExtra(SignInActivity.EXTRA_LOGO, logo);
    }
  }
}
