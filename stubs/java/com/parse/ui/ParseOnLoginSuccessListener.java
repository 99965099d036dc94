/* Stand-in for the Parse login UI library (see ParseLoginBuilder). */
package com.parse.ui;

public interface ParseOnLoginSuccessListener {
    void onLoginSuccess();
}
