package com.lanvovan.rideshare.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.common.MenuActivity;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

/**
 * Screen that verifies the user's phone number through Digits and stores the verified number on
 * the current Parse user under "phoneNumber".
 */
public class ValidatePhoneActivity extends MenuActivity {

    //Logging name for Error
    private static final String VALIDATE_PHONE_ACTIVITY = "ValidatePhone";
    //Code for tracking this Activity then finished
    private static final int USER_DETAIL_ACTIVITY = 0;

    //Button used to launch the Digits verification screen
    private DigitsAuthButton digitsButton;
    //Button behavior for the sent digits verification code
    private AuthCallback authCallback;

    /**
     * This activity verifies that the phone number of the user is valid. If the user has already
     * verified their phone number then the user will automatically be moved to the next activity.
     * @param savedInstanceState Saved State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Check if the user has a phone number stored on Parse
        ParseUser user = ParseUser.getCurrentUser();
        // Any non-null "phoneNumber" counts as verified; with no logged-in Parse user the
        // verification screen is always shown.
        if(user != null && user.get("phoneNumber") != null) {
            //Start the next Activity and finish this one
            Intent carpoolSetupActivity = new Intent(this, CarpoolSetupActivity.class);
            startActivityForResult(carpoolSetupActivity, USER_DETAIL_ACTIVITY);
            finish();
        }

        //Code to configure and setup Fabric and Digits
        setContentView(R.layout.activity_validate_phone);

        String consumerKey = getString(R.string.fabric_consumer_key);
        String consumerSecret = getString(R.string.fabric_consumer_secret);

        // The key and secret are read from string resources, so both must be defined for Fabric
        // setup.
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(consumerKey, consumerSecret);
        Fabric.with(this, new TwitterCore(authConfig), new Digits());

        //Finds the button for the phone verification screen
        digitsButton = (DigitsAuthButton) findViewById(R.id.auth_button);
        // Assigned on every onCreate, so the button always points at this instance's callback.
        authCallback = new AuthCallback() {
            @Override
            public void success(DigitsSession digitsSession, String phoneNumber) {
                //If the user entered the valid code then start the next Activity
                try {
                    //Gets the user's phone number and associates it with the user on Parse
                    String number = digitsSession.getPhoneNumber();
                    // If no Parse user is logged in, put throws, the catch below logs it and the
                    // user stays on this screen.
                    ParseUser parseUser = ParseUser.getCurrentUser();
                    parseUser.put("phoneNumber", number);
                    // The save is not awaited, so the next screen may open before the number
                    // reaches Parse.
                    parseUser.saveInBackground();

                    //Finish this Activity and start the next Activity so the user cannot return
                    //to this Activity
                    Intent userDetailActivity = new Intent(ValidatePhoneActivity.this, UserDetailActivity.class);
                    startActivityForResult(userDetailActivity, USER_DETAIL_ACTIVITY);
                    finish();
                } catch ( Exception e ) {
                    // String.valueOf turns a null message into the text "null".
                    Log.e(VALIDATE_PHONE_ACTIVITY, String.valueOf(e.getLocalizedMessage()));
                }
            }

            //Prompt the user that the code was invalid
            @Override
            public void failure(DigitsException e) {
                //Message within a toast to the user to use the correct code
                Toast toast = Toast.makeText(ValidatePhoneActivity.this, "Invalid verification", Toast.LENGTH_LONG);
                toast.show();
            }
        };

        //Associates the Authentication Callback with the button
        digitsButton.setCallback(authCallback);
    }

    /**
     * Used for Testing purposes to get the authcallback for testing.
     * @return  authCallback
     */
    public AuthCallback getAuthCallback() {
        // Null until onCreate has run.
        return authCallback;
    }
}
