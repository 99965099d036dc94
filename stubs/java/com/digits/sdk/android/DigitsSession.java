/* Stand-in for Digits phone sign-in (see DigitsAuthButton). */
package com.digits.sdk.android;

/**
 * Holds only the phone number, unlike the Digits session, which also carries a user id and an auth
 * token.
 */
public class DigitsSession {

    private final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
