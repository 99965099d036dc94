/* Stand-in for the Parse login UI library (see ParseLoginBuilder): only the listener the app implements. */
package com.parse.ui;

public final class ParseLoginFragment {

    private ParseLoginFragment() {
    }

    public interface ParseLoginFragmentListener {
        void onSignUpClicked(String username, String password);

        void onLoginHelpClicked();
    }
}
