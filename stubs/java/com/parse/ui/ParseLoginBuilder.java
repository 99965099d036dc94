/*
 * Stand-in for the Parse login UI library (com.parse.ui, not served by any registry here): builds
 * the Intent of ParseLoginActivity with the options the app sets. Only the setters the app calls.
 * Facebook and Twitter login are sign-in services that the stand-in screen does not offer.
 */
package com.parse.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ParseLoginBuilder {

    static final String PARSE_LOGIN_ENABLED = "ParseLoginEnabled";
    static final String PARSE_LOGIN_BUTTON_TEXT = "ParseLoginButtonText";
    static final String PARSE_SIGNUP_BUTTON_TEXT = "ParseSignupButtonText";
    static final String PARSE_LOGIN_HELP_TEXT = "ParseLoginHelpText";
    static final String PARSE_LOGIN_INVALID_CREDENTIALS_TOAST_TEXT = "ParseLoginInvalidCredentialsToastText";
    static final String PARSE_LOGIN_EMAIL_AS_USERNAME = "ParseLoginEmailAsUsername";
    static final String PARSE_SIGNUP_SUBMIT_BUTTON_TEXT = "ParseSignupSubmitButtonText";
    static final String PARSE_SIGNUP_MIN_PASSWORD_LENGTH = "ParseSignupMinPasswordLength";
    static final String APP_LOGO = "AppLogo";
    static final String FACEBOOK_LOGIN_ENABLED = "FacebookLoginEnabled";
    static final String FACEBOOK_LOGIN_BUTTON_TEXT = "FacebookLoginButtonText";
    static final String TWITTER_LOGIN_ENABLED = "TwitterLoginEnabled";

    private final Context context;
    private final Bundle options = new Bundle();

    public ParseLoginBuilder(Context context) {
        this.context = context;
    }

    public ParseLoginBuilder setParseLoginEnabled(boolean enabled) {
        options.putBoolean(PARSE_LOGIN_ENABLED, enabled);
        return this;
    }

    public ParseLoginBuilder setParseLoginButtonText(CharSequence text) {
        options.putCharSequence(PARSE_LOGIN_BUTTON_TEXT, text);
        return this;
    }

    public ParseLoginBuilder setParseSignupButtonText(CharSequence text) {
        options.putCharSequence(PARSE_SIGNUP_BUTTON_TEXT, text);
        return this;
    }

    /**
     * Stored but never read by the stub screen, which has no help link; the library shows this
     * text on its login-help button.
     */
    public ParseLoginBuilder setParseLoginHelpText(CharSequence text) {
        options.putCharSequence(PARSE_LOGIN_HELP_TEXT, text);
        return this;
    }

    public ParseLoginBuilder setParseLoginInvalidCredentialsToastText(CharSequence text) {
        options.putCharSequence(PARSE_LOGIN_INVALID_CREDENTIALS_TOAST_TEXT, text);
        return this;
    }

    public ParseLoginBuilder setParseLoginEmailAsUsername(boolean emailAsUsername) {
        options.putBoolean(PARSE_LOGIN_EMAIL_AS_USERNAME, emailAsUsername);
        return this;
    }

    /**
     * Never read here, since the stub screen has a single sign-up button, while the library puts
     * this text on the submit button of its separate sign-up form.
     */
    public ParseLoginBuilder setParseSignupSubmitButtonText(CharSequence text) {
        options.putCharSequence(PARSE_SIGNUP_SUBMIT_BUTTON_TEXT, text);
        return this;
    }

    public ParseLoginBuilder setParseSignupMinPasswordLength(int length) {
        options.putInt(PARSE_SIGNUP_MIN_PASSWORD_LENGTH, length);
        return this;
    }

    public ParseLoginBuilder setAppLogo(int drawableId) {
        options.putInt(APP_LOGO, drawableId);
        return this;
    }

    public ParseLoginBuilder setFacebookLoginEnabled(boolean enabled) {
        options.putBoolean(FACEBOOK_LOGIN_ENABLED, enabled);
        return this;
    }

    public ParseLoginBuilder setFacebookLoginButtonText(CharSequence text) {
        options.putCharSequence(FACEBOOK_LOGIN_BUTTON_TEXT, text);
        return this;
    }

    public ParseLoginBuilder setTwitterLoginEnabled(boolean enabled) {
        options.putBoolean(TWITTER_LOGIN_ENABLED, enabled);
        return this;
    }

    public Intent build() {
        return new Intent(context, ParseLoginActivity.class).putExtras(options);
    }
}
