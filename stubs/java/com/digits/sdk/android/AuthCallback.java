/* Stand-in for Digits phone sign-in (see DigitsAuthButton). */
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
