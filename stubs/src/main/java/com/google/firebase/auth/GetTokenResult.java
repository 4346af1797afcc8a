// Stand-in for com.google.firebase.auth.GetTokenResult (firebase-auth, not served here): holds the
// local ID token string of a FirebaseUser.
package com.google.firebase.auth;

public class GetTokenResult {

  private final String token;

  GetTokenResult(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
