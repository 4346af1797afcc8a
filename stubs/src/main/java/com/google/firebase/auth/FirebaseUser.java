// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): a local user
// made from an email address. uid = the first 28 hex digits of SHA-256(lower-case email); display
// name = the part of the email before '@'; ID token = "local:<uid>:<email>".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FirebaseUser {

  private final String uid;
  private final String email;
  private final String displayName;

  FirebaseUser(String email) {
    this.email = email;
    this.uid = uidFor(email);
    int at = email.indexOf('@');
    this.displayName = at >= 0 ? email.substring(0, at) : email;
  }

  public String getProviderId() {
    return "firebase";
  }

  public String getEmail() {
    return email;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    // forceRefresh is ignored and the task is already finished with the same token every time,
    // whereas FirebaseUser may fetch a new token from the server.
    return Tasks.forResult(new GetTokenResult("local:" + uid + ":" + email));
  }

  private static String uidFor(String email) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256")
          .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : hash) {
        hex.append(String.format(Locale.ROOT, "%02x", b));
      }
      return hex.substring(0, 28);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
