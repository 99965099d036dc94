/*
 * Robolectric tests of the phone number screen through DigitsAuthButton, whose prompt is found as
 * the latest alert dialog, filled and confirmed. A valid number must be saved on the user and open
 * the profile screen, an empty one must give a failure toast, and a user who already has a number
 * must be sent straight to carpool setup.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.lanvovan.rideshare.common.activity.CarpoolSetupActivity;
import com.lanvovan.rideshare.common.activity.UserDetailActivity;
import com.lanvovan.rideshare.common.activity.ValidatePhoneActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ValidatePhoneTest {

    /** Taps the phone button and answers its prompt with the number. */
    private static void enterNumber(ValidatePhoneActivity screen, String number) {
        screen.findViewById(R.id.auth_button).performClick();
        // The click above created this dialog; the shadow's getView returns the view set on it,
        // the button's EditText.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(number);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void typedNumberIsSavedAndTheProfileOpens() throws Exception {
        ParseUser user = Backend.signUp("Phone User");
        ValidatePhoneActivity screen = Ui.open(ValidatePhoneActivity.class, new Intent());
        enterNumber(screen, "+91 98765 43210");
        Ui.started(screen, UserDetailActivity.class);
        Wait.until("number saved", () -> {
            try {
                // DigitsAuthButton strips spaces before answering, so "+91 98765 43210" is
                // expected back as "+919876543210".
                return "+919876543210".equals(ParseUser.getQuery().get(user.getObjectId()).getString("phoneNumber"));
            } catch (com.parse.ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void emptyNumberIsRefusedAndAKnownNumberSkipsTheScreen() throws Exception {
        ParseUser user = Backend.signUp("Phone User");
        ValidatePhoneActivity screen = Ui.open(ValidatePhoneActivity.class, new Intent());
        // An empty string fails the button's check of 7 to 15 digits, so its failure callback
        // runs.
        enterNumber(screen, "");
        Ui.toastShown("Invalid verification");

        user.put("phoneNumber", "+919876543210");
        user.save();
        ValidatePhoneActivity again = Ui.open(ValidatePhoneActivity.class, new Intent());
        Ui.started(again, CarpoolSetupActivity.class);
        // The screen is expected to finish itself as it hands over.
        assertTrue(again.isFinishing());
    }
}
