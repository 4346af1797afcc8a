// Stand-in sign-in screen for FirebaseUI Auth (its own activity, not a FirebaseUI class): one email
// field (id android.R.id.edit) and one button (id android.R.id.button1), built in code. The button
// signs the email in with the stand-in FirebaseAuth and finishes with RESULT_OK and the result that
// IdpResponse.fromResultIntent reads; Back finishes with RESULT_CANCELED and no result.
// Registered in src/main/AndroidManifest.xml.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {

  static final String EXTRA_THEME = "com.firebase.ui.auth.SignInActivity.theme";
  static final String EXTRA_LOGO = "com.firebase.ui.auth.SignInActivity.logo";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
    if (theme != 0) {
      setTheme(theme);
    }
    super.onCreate(savedInstanceState);

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    layout.setPadding(padding, padding, padding, padding);

    int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
    if (logo != 0) {
      ImageView logoView = new ImageView(this);
      logoView.setImageResource(logo);
      layout.addView(logoView);
    }

    EditText emailField = new EditText(this);
    emailField.setId(android.R.id.edit);
    emailField.setHint("Email");
    emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    layout.addView(emailField);

    Button signInButton = new Button(this);
    signInButton.setId(android.R.id.button1);
    signInButton.setText("Sign in");
    signInButton.setOnClickListener(v -> {
      String email = emailField.getText().toString().trim();
      if (email.indexOf('@') <= 0) {
        emailField.setError("Enter an email address");
        return;
      }
      // No password is asked for here; FirebaseUI's default email flow asks for one before it
      // signs the user in.
      FirebaseAuth.getInstance().signInLocal(email);
      setResult(RESULT_OK, IdpResponse.toResultIntent(email));
      finish();
    });
    layout.addView(signInButton);

    setContentView(layout);
  }
}
