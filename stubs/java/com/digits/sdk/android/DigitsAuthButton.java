/*
 * Stand-in for Digits phone sign-in (com.digits.sdk.android, a sign-in service not served by any
 * registry here): tapped, it asks for the phone number and answers its callback, success with a
 * session holding the typed number, failure for an empty or malformed one. There is no SMS step.
 */
package com.digits.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DigitsAuthButton extends Button {

    private AuthCallback callback;

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                askForNumber();
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    private void askForNumber() {
        final EditText number = new EditText(getContext());
        number.setHint("+91 98765 43210");
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(getContext())
                .setTitle("Your phone number")
                .setView(number)
                .setPositiveButton("Verify", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String typed = number.getText().toString().replaceAll("[\\s-]", "");
                        if (typed.matches("\\+?[0-9]{7,15}")) {
                            callback.success(new DigitsSession(typed), typed);
                        } else {
                            callback.failure(new DigitsException("Invalid phone number"));
                        }
                    }
                })
                .show();
    }
}
