/*
 * Robolectric tests of the upcoming rides screen and its two list adapters once a ride has been
 * agreed. acceptedRide builds the shared setup, a scheduled drive whose request from a new rider
 * the driver accepts, and leaves driver and rider set; the first two tests then switch the
 * logged-in user between them, open UpcomingRides, find the drive's row by its start address and
 * cancel from one side, checking the request, the passenger relation and the drive in Parse. The
 * last test binds rows straight through the adapters to check that a reused row view shows only
 * its new item.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.adapter.UpcomingRidesAdapter;
import com.lanvovan.rideshare.adapter.UpcomingRidesPassengerAdapter;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.bean.UpcomingRidesBean;
import com.lanvovan.rideshare.common.activity.UpcomingRides;
import com.lanvovan.rideshare.common.activity.chat.ChatActivity;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpcomingRidesTest {

    /**
     * Set by acceptedRide; a test that does not call it leaves both null.
     */
    private ParseUser driver;
    private ParseUser rider;

    private static byte[] png() throws Exception {
        // The path is relative, so the tests must run with the module directory as working
        // directory.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/default_profile_pic.png"));
    }

    /** A driver, with a picture or none, offers a drive; a rider asks for it and the driver accepts. */
    private void acceptedRide(Calendar day, boolean picture) throws Exception {
        driver = Backend.signUp("Dev Driver");
        if (picture) {
            driver.put("profile_pic", new ParseFile("driver.png", png()));
            driver.save();
        }
        Drives.schedule(Drives.NEW_DELHI, "Connaught Place", Drives.GURGAON, "Cyber City", day, 9);
        // Parse has one current user at a time: the driver logs out so a new rider can sign up and
        // request, then logs back in to accept.
        ParseUser.logOut();
        rider = Drives.requestRide("Ria Rider", day);
        Backend.logIn(driver);
        Drives.acceptNewestRequest(rider);
    }

    /** The upcoming rides screen's row that starts at the address, once the list shows it. */
    private static View row(UpcomingRides screen, String start) {
        ListView list = (ListView) screen.findViewById(R.id.upcoming_rides_lv);
        View[] found = new View[1];
        // Rows appear only after Parse answers, so this polls; each pass builds every row fresh
        // with no view to recycle, and the view returned is such a copy, not one attached to the
        // list.
        Wait.until("row from " + start, () -> {
            for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (start.equals(((TextView) row.findViewById(R.id.start_address)).getText().toString())) found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int passengersOf(RideSearchRequestRow request) throws Exception {
        // Counts the users in the passengers relation of the Address the request starts from,
        // fetched by its addressFrom id.
        return ParseQuery.getQuery(Address.class).get(request.getAddressFrom()).getRelation("passengers").getQuery().count();
    }

    @Test
    public void bothSeeTheRideAndTheDriversCancelReachesThePassenger() throws Exception {
        acceptedRide(Drives.day(11), true);
        UpcomingRides drives = Ui.open(UpcomingRides.class, new Intent());
        View drive = row(drives, "Connaught Place");
        // The cache is keyed by user objectId, so the wait shows the driver's picture was fetched
        // and stored.
        LruCache<String, Bitmap> pictures = ((RideShare) drives.getApplication()).mMemoryCache;
        Wait.until("driver's picture cached", () -> pictures.contains(driver.getObjectId()));
        LinearLayout passengers = (LinearLayout) drive.findViewById(R.id.upcoming_rides_passengers);
        assertEquals("Ria Rider", ((TextView) passengers.getChildAt(0).findViewById(R.id.passenger_name)).getText().toString());
        List<ParseUser> onBoard = ParseQuery.getQuery(Address.class).get(Drives.requestOf(rider).getAddressFrom())
                .<ParseUser>getRelation("passengers").getQuery().find();
        // A second passenger adapter over the relation's users must name the rider just as the
        // screen's row does.
        UpcomingRidesPassengerAdapter listed = new UpcomingRidesPassengerAdapter(drives, onBoard,
                new WeakReference<>(((RideShare) drives.getApplication()).mMemoryCache));
        assertEquals("Ria Rider", ((TextView) listed.getView(0, null, passengers).findViewById(R.id.passenger_name)).getText().toString());

        ParseUser.logOut();
        Backend.logIn(rider);
        UpcomingRides rides = Ui.open(UpcomingRides.class, new Intent());
        View ride = row(rides, "Connaught Place");
        assertEquals("Dev Driver", ((TextView) ride.findViewById(R.id.driver_name)).getText().toString());
        assertEquals("Cyber City", ((TextView) ride.findViewById(R.id.end_address)).getText().toString());
        ride.findViewById(R.id.request_chat).performClick();
        Intent chat = Ui.started(rides, ChatActivity.class);
        // The chat is expected to list driver then rider, in that order, as an ArrayList extra.
        assertEquals(new ArrayList<>(List.of(driver.getObjectId(), rider.getObjectId())), chat.getStringArrayListExtra("participants"));

        ParseUser.logOut();
        Backend.logIn(driver);
        drives = Ui.open(UpcomingRides.class, new Intent());
        drive = row(drives, "Connaught Place");
        drive.findViewById(R.id.status_canceled).performClick();
        Wait.until("request cancelled", () -> Drives.requestOf(rider).getStatus() == RideSearchRequestRow.RIDE_SHARE_CANCELED);
        Backend.pushTo(rider.getObjectId(), "Dev Driver has canceled the ride");
        Wait.until("drive cancelled", () -> {
            // A BooleanSupplier cannot throw the checked ParseException, so it is rethrown as an
            // AssertionError, which fails the test at once.
            try {
                return ParseQuery.getQuery(Address.class).get(Drives.requestOf(rider).getAddressFrom()).getBoolean("canceled");
            } catch (com.parse.ParseException e) {
                throw new AssertionError(e);
            }
        });
        // The row view built before the cancel is tapped again and is expected to refuse with a
        // toast.
        drive.findViewById(R.id.status_canceled).performClick();
        Ui.toastShown("This ride has been already canceled");
    }

    @Test
    public void passengersCancelRemovesThemFromTheDrive() throws Exception {
        // The driver has no picture: the passenger's row is listed all the same.
        acceptedRide(Drives.day(13), false);
        RideSearchRequestRow request = Drives.requestOf(rider);
        // Before the cancel the rider is the only passenger on that pickup.
        assertEquals(1, passengersOf(request));
        ParseUser.logOut();
        Backend.logIn(rider);
        UpcomingRides rides = Ui.open(UpcomingRides.class, new Intent());
        row(rides, "Connaught Place").findViewById(R.id.status_canceled).performClick();
        Wait.until("passenger removed", () -> {
            try {
                return passengersOf(request) == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(RideSearchRequestRow.RIDE_SHARE_CANCELED, Drives.requestOf(rider).getStatus());
        Backend.pushTo(driver.getObjectId(), "Ria Rider has canceled the ride");
    }

    /**
     * Minimal ride for binding: no passenger or picture unless a test adds them, and both ends
     * have a geopoint.
     */
    private static UpcomingRidesBean ride(int status) {
        UpcomingRidesBean ride = new UpcomingRidesBean();
        ride.setRideStatus(status);
        ride.setRideDate(new Date());
        ride.setDriverId("driver");
        ride.setStartGeopoint(new ParseGeoPoint(28.63, 77.22));
        ride.setEndGeopoint(new ParseGeoPoint(28.46, 77.09));
        return ride;
    }

    @Test
    public void reusedRowViewsShowTheirOwnRideAndPassenger() throws Exception {
        ParseUser pia = Backend.signUp("Pia Passenger");
        pia.put("profile_pic", new ParseFile("pia.png", png()));
        pia.save();
        ParseUser nat = Backend.signUp("Nat Passenger");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapters hold the cache weakly; the application's mMemoryCache field keeps it
        // reachable while the test runs.
        WeakReference<LruCache<String, Bitmap>> cache = new WeakReference<>(((RideShare) screen.getApplication()).mMemoryCache);
        ListView parent = new ListView(screen);

        // Both passenger rows are bound before Pia's picture arrives; then Pia's view shows Nat.
        UpcomingRidesPassengerAdapter passengers = new UpcomingRidesPassengerAdapter(screen, List.of(pia, nat), cache);
        View piaRow = passengers.getView(0, null, parent);
        View natRow = passengers.getView(1, null, parent);
        ImageView piaPicture = (ImageView) piaRow.findViewById(R.id.profilePicturePreviewPassenger);
        Wait.until("Pia's picture", () -> piaPicture.getDrawable() != null);
        // The second passenger has no picture, so that image stays empty after the first one's
        // load.
        assertNull(((ImageView) natRow.findViewById(R.id.profilePicturePreviewPassenger)).getDrawable());
        // Rebinding the first passenger's view for the second must clear the picture already set
        // there, or the view would keep showing the wrong passenger.
        passengers.getView(1, piaRow, parent);
        assertNull(piaPicture.getDrawable());

        // One row view shows a ride with a passenger and a picture, a cancelled ride, then the first again.
        UpcomingRidesBean withNat = ride(RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
        withNat.setPassengerId(nat.getObjectId());
        withNat.setPassengers(List.of(nat));
        // A 4 by 4 bitmap is enough for the row to show a picture.
        withNat.setProfileImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        UpcomingRidesAdapter rides = new UpcomingRidesAdapter(screen, new ArrayList<>(List.of(withNat, ride(RideSearchRequestRow.RIDE_SHARE_CANCELED))), cache);
        View row = rides.getView(0, null, parent);
        // Binding the canceled ride into the same view must empty the passengers container the
        // first binding filled.
        rides.getView(1, row, parent);
        assertEquals(0, ((LinearLayout) row.findViewById(R.id.upcoming_rides_passengers)).getChildCount());
        // Binding the first ride again must show chat and picture and enable cancel, whatever the
        // canceled ride's binding left in that view.
        rides.getView(0, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.request_chat).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.profilePicturePreview).getVisibility());
        assertTrue(row.findViewById(R.id.status_canceled).isEnabled());
    }
}
