// Stand-in for com.firebase.ui.auth.AuthMethodPickerLayout (FirebaseUI Auth, not usable here): the
// custom provider-picker layout. The stand-in sign-in screen has no provider picker, so the ids are
// accepted and ignored.
package com.firebase.ui.auth;

public final class AuthMethodPickerLayout {

  private AuthMethodPickerLayout() {
  }

  public static final class Builder {

    public Builder(int mainLayout) {
    }

    public Builder setGoogleButtonId(int googleButtonId) {
      return this;
    }

    public Builder setEmailButtonId(int emailButtonId) {
      return this;
    }

    public Builder setTosAndPrivacyPolicyId(int tosAndPrivacyPolicyId) {
      return this;
    }

    public AuthMethodPickerLayout build() {
      return new AuthMethodPickerLayout();
    }
  }
}
