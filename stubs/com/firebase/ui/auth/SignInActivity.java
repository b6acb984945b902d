// Stand-in for FirebaseUI Auth's sign-in screen: a name field, an e-mail field and a "Sign in"
// button (views built in code). Signing in makes that person FirebaseAuth's current user and
// finishes with RESULT_OK; leaving with Back finishes with RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {

    /** View ids, so a host or test can fill the form in and press the button. */
    public static final int NAME_FIELD_ID = 1;
    public static final int EMAIL_FIELD_ID = 2;
    public static final int SIGN_IN_BUTTON_ID = 3;

    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.LOGO";
    static final String EXTRA_TERMS_URL = "com.firebase.ui.auth.TERMS_URL";
    static final String EXTRA_PRIVACY_URL = "com.firebase.ui.auth.PRIVACY_URL";

    private EditText nameField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        int logo = intent.getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }

        nameField = new EditText(this);
        nameField.setId(NAME_FIELD_ID);
        nameField.setHint("Name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameField);

        emailField = new EditText(this);
        emailField.setId(EMAIL_FIELD_ID);
        emailField.setHint("E-mail");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailField);

        Button signInButton = new Button(this);
        signInButton.setId(SIGN_IN_BUTTON_ID);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn());
        layout.addView(signInButton);

        String terms = intent.getStringExtra(EXTRA_TERMS_URL);
        String privacy = intent.getStringExtra(EXTRA_PRIVACY_URL);
        if (terms != null || privacy != null) {
            TextView links = new TextView(this);
            links.setText("Terms of service: " + terms + "\nPrivacy policy: " + privacy);
            Linkify.addLinks(links, Linkify.WEB_URLS);
            layout.addView(links);
        }

        setContentView(layout);
    }

    /**
     * Only a name and an e-mail address are asked for, unlike FirebaseUI's e-mail flow, which also
     * asks for a password.
     */
    private void signIn() {
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError("Enter your name");
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Enter a valid e-mail address");
            return;
        }
        FirebaseAuth.getInstance().signIn(name, email);
        // The result Intent carries no extras, whereas FirebaseUI puts the sign-in response
        // (IdpResponse) in it.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
