/*
 * Stand-in for the login screen of the Parse login UI library (see ParseLoginBuilder): logs in or
 * signs up (with the user's name, stored as "name") with the Parse SDK against the backend and
 * answers RESULT_OK on success. Its views are built in code.
 */
package com.parse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class ParseLoginActivity extends Activity {

    public EditText username;
    public EditText password;
    public EditText fullName;
    public Button login;
    public Button signup;
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final boolean emailAsUsername = options.getBoolean(ParseLoginBuilder.PARSE_LOGIN_EMAIL_AS_USERNAME);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (options.containsKey(ParseLoginBuilder.APP_LOGO)) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(options.getInt(ParseLoginBuilder.APP_LOGO));
            layout.addView(logo);
        }
        username = new EditText(this);
        username.setHint(emailAsUsername ? "Email" : "Username");
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fullName = new EditText(this);
        fullName.setHint("Name (to sign up)");
        login = button(ParseLoginBuilder.PARSE_LOGIN_BUTTON_TEXT, "Log in");
        signup = button(ParseLoginBuilder.PARSE_SIGNUP_BUTTON_TEXT, "Sign up");
        layout.addView(username);
        layout.addView(password);
        layout.addView(fullName);
        // Only the login button hides when Parse login is off; the library hides the whole
        // username and password form then, sign-up included.
        if (options.getBoolean(ParseLoginBuilder.PARSE_LOGIN_ENABLED, true)) {
            layout.addView(login);
        }
        layout.addView(signup);
        setContentView(layout);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields go straight to the backend here; the library's login screen stops
                // them first with a toast.
                ParseUser.logInInBackground(username.getText().toString(), password.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (user != null) {
                            loggedIn();
                        } else {
                            CharSequence text = options.getCharSequence(ParseLoginBuilder.PARSE_LOGIN_INVALID_CREDENTIALS_TOAST_TEXT);
                            // The custom text shows for any failure here; the library uses it only
                            // for bad credentials and shows a generic error otherwise.
                            toast(text != null ? text : "Login failed");
                        }
                    }
                });
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = username.getText().toString();
                String secret = password.getText().toString();
                String realName = fullName.getText().toString();
                // One character passes by default here; the library's sign-up screen asks for six
                // unless set otherwise.
                int minLength = options.getInt(ParseLoginBuilder.PARSE_SIGNUP_MIN_PASSWORD_LENGTH, 1);
                if (name.isEmpty() || secret.length() < minLength) {
                    toast("Enter a user name and a password of at least " + minLength + " characters");
                    return;
                }
                if (realName.isEmpty()) {
                    toast("Enter your name");
                    return;
                }
                ParseUser user = new ParseUser();
                user.setUsername(name);
                user.setPassword(secret);
                user.put("name", realName);
                if (emailAsUsername) {
                    user.setEmail(name);
                }
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            loggedIn();
                        } else {
                            toast(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private Button button(String key, String fallback) {
        Button button = new Button(this);
        CharSequence text = options.getCharSequence(key);
        button.setText(text != null ? text : fallback);
        return button;
    }

    private void loggedIn() {
        setResult(RESULT_OK);
        finish();
    }

    private void toast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
