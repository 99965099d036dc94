/*
 * Robolectric tests of the profile screen: the profile picture required before carpool setup, the
 * ID upload with its backup of the previous file, and the odd-even switch. pickFromGallery stands
 * in for the gallery: it serves a PNG through the shadow content resolver and returns its URI as
 * the pick result. stored rereads the user from the backend so that waits see what was saved
 * rather than the local object.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.lanvovan.rideshare.common.activity.CarpoolSetupActivity;
import com.lanvovan.rideshare.common.activity.UserDetailActivity;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Answers the gallery that the tap opened with an image the content resolver serves. */
    private static void pickFromGallery(UserDetailActivity screen, int tapped, String name) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_profile_pic.png"));
        // The name only keeps each test's URI distinct; every test gets the same PNG bytes.
        Uri image = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png));
        // The tap must start an ACTION_PICK; its result is then delivered as if that image had
        // been chosen.
        screen.findViewById(tapped).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
    }

    private static ParseUser stored(ParseUser user) {
        try {
            // A failed fetch fails the test instead of returning null into a wait.
            return ParseUser.getQuery().get(user.getObjectId());
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void chosenPictureIsSavedAndThenReadyToCarpoolOpensSetup() throws Exception {
        ParseUser user = Backend.signUp("Pic User");
        UserDetailActivity screen = Ui.open(UserDetailActivity.class, new Intent());
        assertEquals("Pic User", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        // Email can't be edited, while phone can.
        assertFalse(screen.findViewById(R.id.profile_email).isEnabled());
        assertTrue(screen.findViewById(R.id.profile_phone).isEnabled());
        // Without a picture, Ready to carpool is refused with a toast.
        Ui.tap(screen, "Ready to carpool");
        Ui.toastShown("Please choose a profile picture");

        pickFromGallery(screen, R.id.profilePicturePreview, "7");
        // The upload saves in the background; only once the backend has the file does the button
        // open setup.
        Wait.until("picture saved", () -> stored(user).getParseFile("profile_pic") != null);
        Ui.tap(screen, "Ready to carpool");
        Ui.started(screen, CarpoolSetupActivity.class);
    }

    @Test
    public void idUploadBacksUpTheOldOneAndOddEvenSwitchIsSaved() throws Exception {
        ParseUser user = Backend.signUp("Id User");
        // An earlier ID file makes the label read ID uploaded from the start.
        user.put("id_data", new ParseFile("old-id.jpg", new byte[] {4, 5, 6}));
        user.save();
        UserDetailActivity screen = Ui.open(UserDetailActivity.class, new Intent());
        Button idStatus = (Button) screen.findViewById(R.id.upload_id);
        Wait.until("label", () -> "ID uploaded".contentEquals(idStatus.getText()));
        String oldUrl = user.getParseFile("id_data").getUrl();
        // Clearing the label lets the later wait prove it was set again after the new upload,
        // rather than left over from before.
        idStatus.setText("");

        pickFromGallery(screen, R.id.upload_id, "8");
        // A new file has a different URL, so the wait compares against the old one.
        Wait.until("new id saved", () -> !oldUrl.equals(stored(user).getParseFile("id_data").getUrl()));
        Wait.until("backup saved", () -> {
            try {
                // The backup row is found by user id, and the first entry of its list must be the
                // replaced file; a missing row keeps the wait polling.
                ParseObject backup = ParseQuery.getQuery("IdBackup").whereEqualTo("userId", user.getObjectId()).getFirst();
                return oldUrl.equals(((ParseFile) backup.getList("id_data_backup").get(0)).getUrl());
            } catch (ParseException e) {
                return false;
            }
        });
        Wait.until("label refreshed", () -> "ID uploaded".contentEquals(idStatus.getText()));

        Switch oddEven = (Switch) screen.findViewById(R.id.odd_even);
        // Each change of the switch is saved as the string on or off.
        oddEven.setChecked(true);
        Wait.until("on saved", () -> "on".equals(stored(user).getString("odd_even")));
        oddEven.setChecked(false);
        Wait.until("off saved", () -> "off".equals(stored(user).getString("odd_even")));
    }
}
