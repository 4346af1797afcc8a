// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth, not usable here): the result of the
// stand-in SignInActivity. A result intent carries it only when someone signed in; backing out of the
// screen gives no intent, so fromResultIntent returns null, as the callers expect.
package com.firebase.ui.auth;

import android.content.Intent;

import androidx.annotation.Nullable;

public final class IdpResponse {

  static final String EXTRA_EMAIL = "com.firebase.ui.auth.IdpResponse.email";

  private IdpResponse() {
  }

  @Nullable
  public static IdpResponse fromResultIntent(@Nullable Intent resultIntent) {
    if (resultIntent == null || !resultIntent.hasExtra(EXTRA_EMAIL)) {
      return null;
    }
    // The response keeps no email, while the real IdpResponse offers one through getEmail().
    return new IdpResponse();
  }

  static Intent toResultIntent(String email) {
    return new Intent().putExtra(EXTRA_EMAIL, email);
  }
}
