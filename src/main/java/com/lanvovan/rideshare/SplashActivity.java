/*
 * Runs the entry screen that signs a user in through the Parse login UI and then prepares the
 * session. onCreate opens the login screen when Parse holds no cached user. onStart re-reads the
 * current user each time the screen becomes visible and switches between the logged-in and
 * logged-out setup. The logged-in setup links the Parse installation to the user, connects and
 * authenticates the app's Layer client, caches the profile picture and starts phone validation
 * once per login. onActivityResult runs after any child screen returns; when a Facebook token
 * exists, it copies the Facebook email and picture onto the Parse user.
 */
package com.lanvovan.rideshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.lanvovan.rideshare.common.activity.ValidatePhoneActivity;
import com.lanvovan.rideshare.util.StringUtil;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginBuilder;
import com.parse.ui.ParseLoginFragment;
import com.parse.ui.ParseOnLoginSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements ParseLoginFragment.ParseLoginFragmentListener, ParseOnLoginSuccessListener {

    private final String TAG = "SplashActivity";
    private Button loginOrLogoutButton;
    /**
     * Refreshed from ParseUser.getCurrentUser in onStart; the button handler reads it to choose
     * between logging out and opening login.
     */
    private ParseUser currentUser;
    /**
     * Set once phone validation has been started for the logged-in user, so coming back to this
     * screen does not start it again; a logout clears it.
     */
    private boolean phoneValidationStarted;

    /**
     * The Application object, used here for its Layer client.
     */
    private RideShare rideShare;
    /**
     * Request codes passed to startActivityForResult; onActivityResult does not check them, so
     * both results take the same Facebook path.
     */
    private static final int LOGIN_REQUEST = 0;
    private static final int PHONE_VALIDATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        rideShare = (RideShare) getApplication();

        // Logs out if a user is already held; otherwise it opens login only when Parse has no
        // cached session.
        if (currentUser != null) {
            ParseUser.logOut();
            currentUser = null;
            showProfileLoggedOut();
        } else if (ParseUser.getCurrentUser() == null) {
            // Uses email as the username, turns Facebook on and Twitter off; unlike the builder
            // behind the button, it sets no minimum password length and no logo.
            ParseLoginBuilder builder = new ParseLoginBuilder(SplashActivity.this);
            Intent parseLoginIntent = builder.setParseLoginEnabled(true)
                    .setParseLoginButtonText("Go")
                    .setParseSignupButtonText("Register")
                    .setParseLoginHelpText("Forgot password?")
                    .setParseLoginInvalidCredentialsToastText("Your email and/or password is not correct")
                    .setParseLoginEmailAsUsername(true)
                    .setParseSignupSubmitButtonText("Submit registration")
                    .setFacebookLoginEnabled(true)
                    .setFacebookLoginButtonText("Facebook")
                    .setTwitterLoginEnabled(false)
                    .build();
            // The login screen's result comes back through onActivityResult under LOGIN_REQUEST.
            startActivityForResult(parseLoginIntent, LOGIN_REQUEST);
        }

        // Makes the Facebook SDK log its network requests, such as the Graph call in
        // onActivityResult.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        loginOrLogoutButton = (Button) findViewById(R.id.login_or_logout_button);
        loginOrLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles: when a user is held it logs out and resets the screen,
                // otherwise it opens login.
                if (currentUser != null) {
                    ParseUser.logOut();
                    currentUser = null;
                    showProfileLoggedOut();
                } else {
                    ParseLoginBuilder builder = new ParseLoginBuilder(SplashActivity.this);
                    Intent parseLoginIntent = builder.setParseLoginEnabled(true)
                            .setParseLoginButtonText("Go")
                            .setParseSignupButtonText("Register")
                            .setParseLoginHelpText("Forgot password?")
                            .setParseLoginInvalidCredentialsToastText("Your email and/or password is not correct")
                            .setParseLoginEmailAsUsername(true)
                            .setParseSignupSubmitButtonText("Submit registration")
                            .setParseSignupMinPasswordLength(5)
                            .setAppLogo(R.drawable.carpool_main)
                            .setFacebookLoginEnabled(true)
                            .setFacebookLoginButtonText("Facebook")
                            .setTwitterLoginEnabled(false)
                            .build();
                    startActivityForResult(parseLoginIntent, LOGIN_REQUEST);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so returning from the login screen picks up the new session.
        currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            showProfileLoggedIn();
        } else {
            showProfileLoggedOut();
        }
    }

    private void showProfileLoggedIn() {
        // Adds the current user to the installation's user relation and saves in the background,
        // so the device record points at whoever is signed in.
        ParseInstallation.getCurrentInstallation().getRelation("user").add(ParseUser.getCurrentUser());
        ParseInstallation.getCurrentInstallation().saveInBackground();
        ParseFile pf = (ParseFile) currentUser.get("profile_pic");
        // Connects and authenticates the Layer client only when it is not already in that state,
        // so repeated starts do not repeat these calls.
        if (!rideShare.getLayerClient().isConnected()) {
            rideShare.getLayerClient().connect();
        }
        if (!rideShare.getLayerClient().isAuthenticated()) {
            rideShare.getLayerClient().authenticate();
        }
        if (pf != null) {
            // Captured before the background call; the decoded bitmap is stored in the app's
            // memory cache under this object id.
            final String userId = currentUser.getObjectId();
            // Fetched in the background, so the screen does not wait for the download.
            pf.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    // When both data and the error are null, nothing is cached and nothing is
                    // logged.
                    if (data != null) {
                        Bitmap profile_pic = BitmapFactory.decodeByteArray(data, 0, data.length);
                        RideShare app = (RideShare)getApplication();
                        app.mMemoryCache.put(userId, profile_pic);
                    } else if (e != null) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }
                }
            });
        }
        // Runs once per login; returning to this screen does not start it again.
        if (!phoneValidationStarted) {
            // Set before the launch, so a later start while validation is pending does not open it
            // a second time.
            phoneValidationStarted = true;
            Intent phoneValidate =  new Intent(this, ValidatePhoneActivity.class);
            startActivityForResult(phoneValidate, PHONE_VALIDATE);
        }
    }

    private void showProfileLoggedOut() {
        // Cleared so that the next login starts phone validation again.
        phoneValidationStarted = false;
        loginOrLogoutButton.setText(R.string.profile_login_button_label);
        // Disconnects and deauthenticates Layer only when it is currently in that state.
        if (rideShare.getLayerClient().isConnected()) {
            rideShare.getLayerClient().disconnect();
        }
        if (rideShare.getLayerClient().isAuthenticated()) {
            rideShare.getLayerClient().deauthenticate();
        }
    }

    /**
     * Required by ParseLoginFragmentListener; both this handler and the next one do nothing.
     */
    @Override
    public void onSignUpClicked(String username, String password) {
    }

    @Override
    public void onLoginHelpClicked() {
    }

    @Override
    public void onLoginSuccess() {
        // The user logged in successfully; report success and close this activity.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ParseFacebookUtils before the Facebook token is read below.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Runs whenever a Facebook token exists, whatever screen returned, so it repeats after
        // phone validation too.
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            ParseUser parseUser = ParseUser.getCurrentUser();
                            if (object.has("email")) {
                                try {
                                    String email = (String) object.get("email");
                                    // An empty email leaves the stored email unchanged.
                                    if (!StringUtil.isEmpty(email)) {
                                        parseUser.setEmail(email);
                                        parseUser.saveInBackground();
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getLocalizedMessage(), e);
                                }
                            }
                            // The Facebook picture is copied only when the user has no profile_pic
                            // yet, so this path does not replace an existing picture.
                            if (!parseUser.has("profile_pic") || parseUser.get("profile_pic") == null) {
                                if (object.has("picture")) {

                                    // Download the Facebook profile picture and store it on the user
                                    AsyncTask<Void, Void, ParseFile> asyncTask = new AsyncTask<Void, Void, ParseFile>() {
                                        @Override
                                        protected ParseFile doInBackground(Void... params) {
                                            URL imageURL;
                                            HttpURLConnection urlConnection = null;
                                            try {
                                                // Reads the image address from picture.data.url in
                                                // the Graph response.
                                                JSONObject urInfo = (JSONObject) ((JSONObject) object.get("picture")).get("data");
                                                imageURL = new URL(((String) urInfo.get("url")).replaceAll("\\\\", ""));
                                                urlConnection = (HttpURLConnection) imageURL.openConnection();
                                                urlConnection.connect();
                                                InputStream in = urlConnection.getInputStream();
                                                // Starts with a capacity of 12 and grows as bytes
                                                // are written.
                                                ByteArrayOutputStream bOutput = new ByteArrayOutputStream(12);
                                                int data = -1;
                                                // Copies the stream one byte at a time until read
                                                // returns -1 at the end of the stream.
                                                while ((data = in.read()) != -1) {
                                                    bOutput.write(data);
                                                }
                                                byte[] bArray = bOutput.toByteArray();

                                                // Wraps the bytes in a ParseFile named jpeg, puts it
                                                // on the user as profile_pic and saves in the
                                                // background.
                                                ParseFile file = new ParseFile(bArray, "jpeg");
                                                parseUser.put("profile_pic", file);
                                                parseUser.saveInBackground();
                                                Log.d(TAG, "X");
                                                return file;
                                            } catch (JSONException e) {
                                                Log.e(TAG, e.getLocalizedMessage(), e);
                                            } catch (MalformedURLException e) {
                                                Log.e(TAG, e.getLocalizedMessage(), e);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (urlConnection != null) {
                                                    // Disconnect runs whether the download succeeded or
                                                    // failed.
                                                    urlConnection.disconnect();
                                                }
                                            }
                                            // Reached after any caught failure, which leaves
                                            // profile_pic unset.
                                            return null;
                                        }
                                    };
                                    asyncTask.execute();
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Asks Graph for id, name, link, email and picture; the callback reads only email and
            // picture.
            parameters.putString("fields", "id,name,link,email, picture");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

}
