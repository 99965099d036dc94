/* Stand-in for Digits phone sign-in (see DigitsAuthButton). */
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {
    public DigitsException(String message) {
        super(message);
    }
}
