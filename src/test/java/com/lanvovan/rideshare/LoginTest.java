/*
 * Robolectric tests of the login flow that SplashActivity runs with the Parse login screen. The
 * splash starts the login screen. A result sent back to the splash, followed by a
 * pause-stop-restart-resume cycle, makes the splash act on the new session: it opens phone
 * validation, connects and authenticates the chat client, and links the push installation to the
 * user. Its login button then logs out. Other tests cover a wrong password with the profile
 * picture cache, and a session that already exists.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.lanvovan.rideshare.common.activity.ValidatePhoneActivity;
import com.layer.sdk.LayerClient;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void newUserSignsUpIsSetUpAndLogsOut() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Intent toLogin = Ui.started(splash, ParseLoginActivity.class);
        ParseLoginActivity login = Ui.open(ParseLoginActivity.class, toLogin);
        String email = Backend.uniq("new") + "@example.com";
        login.username.setText(email);
        login.password.setText(Backend.PASSWORD);
        // Sign-up without a name is refused with a toast, and the login screen stays open.
        login.signup.performClick();
        Ui.toastShown("Enter your name");
        assertFalse(login.isFinishing());
        login.fullName.setText("New Rider");
        login.signup.performClick();
        Wait.until("signed up", login::isFinishing);
        // RESULT_OK is the result handed to the splash next.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The splash gets the login result, then is hidden and shown again, as after returning
        // from the login screen.
        shadowOf(splash).receiveResult(toLogin, Activity.RESULT_OK, null);
        controller.pause().stop().restart().resume();
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getEmail());
        assertEquals("New Rider", user.getString("name"));
        Ui.started(splash, ValidatePhoneActivity.class);
        LayerClient chat = ((RideShare) splash.getApplication()).getLayerClient();
        assertTrue(chat.isConnected());
        assertEquals(user.getObjectId(), chat.getAuthenticatedUserId());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is saved in the background; its user relation is checked only after it
        // has an object id.
        Wait.until("installation saved", () -> installation.getObjectId() != null);
        assertEquals(user.getObjectId(), installation.getRelation("user").getQuery().getFirst().getObjectId());

        Button button = (Button) splash.findViewById(R.id.login_or_logout_button);
        // With a user logged in, the same button logs out and then takes the login label.
        button.performClick();
        assertNull(ParseUser.getCurrentUser());
        assertFalse(chat.isConnected() || chat.isAuthenticated());
        assertEquals(splash.getString(R.string.profile_login_button_label), button.getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedAndALoginCachesTheProfilePicture() throws Exception {
        ParseUser known = Backend.signUp("Known User");
        // Reads the app's default picture from the source tree, so the test must run with the
        // module directory as its working directory.
        known.put("profile_pic", new ParseFile("me.png", Files.readAllBytes(Paths.get("src/main/res/drawable/default_profile_pic.png"))));
        known.save();
        ParseUser.logOut();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ParseLoginActivity login = Ui.open(ParseLoginActivity.class, Ui.started(splash, ParseLoginActivity.class));
        login.username.setText(known.getUsername());
        login.password.setText("wrong-password");
        login.login.performClick();
        // A failed login leaves no current user.
        Ui.toastShown("Your email and/or password is not correct");
        assertNull(ParseUser.getCurrentUser());

        login.password.setText(Backend.PASSWORD);
        login.login.performClick();
        Wait.until("logged in", login::isFinishing);
        // After the splash resumes, the picture must appear in the application's memory cache
        // under the user's object id.
        controller.pause().stop().restart().resume();
        Wait.until("picture cached", () -> ((RideShare) splash.getApplication()).mMemoryCache.contains(known.getObjectId()));
    }

    @Test
    public void aKnownSessionSkipsTheLoginAndValidatesThePhoneOnce() throws Exception {
        Backend.signUp("Back Again");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // With a session already present, setup alone starts phone validation; the null check that
        // follows shows it was started only once.
        assertEquals(ValidatePhoneActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Back from the screens that phone validation opened: the splash stays.
        controller.pause().stop().restart().resume();
        // No second start after the restart.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
