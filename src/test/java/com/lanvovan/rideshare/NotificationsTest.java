/*
 * Robolectric tests of the notifications screen, where a driver accepts or cancels ride requests
 * and a passenger follows their status. requestedRide sets the shared driver and rider fields: the
 * driver schedules, the rider requests through Drives.requestRide, and the driver logs in again so
 * the screen shows the driver's notifications. Tests click a row's accept or cancel button, then
 * poll the backend for the request status, the start address's passengers relation and the car's
 * free seats. Others check a reused row view, the passenger's view with a push that opens the
 * screen, and a request from a deleted account.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.common.activity.DisplayNotifications;
import com.lanvovan.rideshare.misc.PushReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {


    private static int status(ParseUser rider) {
        // Reads the rider's newest request from the backend on each call, so waits see the latest
        // saved status.
        return Drives.requestOf(rider).getStatus();
    }

    private ParseUser driver;
    private ParseUser rider;

    /** A driver offers a drive on the day and a rider asks for it; the driver is logged in again. */
    private void requestedRide(Calendar day) throws Exception {
        // Sets both fields, which tests read after this call; they stay null until it runs.
        driver = Backend.signUp("Dev Driver");
        Drives.schedule(Drives.NEW_DELHI, "Connaught Place", Drives.GURGAON, "Cyber City", day, 9);
        ParseUser.logOut();
        rider = Drives.requestRide("Ria Rider", day);
        Backend.logIn(driver);
    }

    @Test
    public void driverAcceptsARequestRefusesAFullCarAndCancels() throws Exception {
        Calendar day = Drives.day(7);
        requestedRide(day);

        DisplayNotifications screen = Ui.open(DisplayNotifications.class, new Intent());
        // Row 0 is the rider's request, the only one for this newly signed-up driver.
        View row = Drives.notificationRow(screen, 0);
        assertEquals("Ria Rider", ((TextView) row.findViewById(R.id.not_notifier_name)).getText().toString());
        assertEquals("Connaught Place", ((TextView) row.findViewById(R.id.not_start_address)).getText().toString());
        row.findViewById(R.id.status_accepted).performClick();
        Wait.until("accepted", () -> status(rider) == RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
        // The request names its start address by object id; accepting adds the rider to that
        // address's passengers relation.
        Address start = ParseQuery.getQuery(Address.class).get(Drives.requestOf(rider).getAddressFrom());
        Wait.until("passenger added", () -> {
            try {
                return start.getRelation("passengers").getQuery().count() == 1;
            } catch (com.parse.ParseException e) {
                throw new AssertionError(e);
            }
        });
        Car car = ParseQuery.getQuery(Car.class).get(start.getString("car"));
        // One seat is taken: the car has three free seats when empty, so two remain.
        assertEquals(2, car.getAvailableRides());
        Backend.pushTo(rider.getObjectId(), "has accepted the ride");

        // With the car lowered to one passenger and the rider already accepted, the car is full,
        // so the next acceptance must be refused.
        car.setNumberOfPassengers(1);
        car.save();
        ParseUser.logOut();
        ParseUser late = Drives.requestRide("Lee Late", day);
        Backend.logIn(driver);
        DisplayNotifications again = Ui.open(DisplayNotifications.class, new Intent());
        // On a freshly opened screen, row 0 is now the late rider's request.
        Drives.notificationRow(again, 0).findViewById(R.id.status_accepted).performClick();
        Ui.toastShown("This ride is full. Cannot accept more passengers");
        // Cancelling is allowed even when the car is full.
        Drives.notificationRow(again, 0).findViewById(R.id.status_canceled).performClick();
        Wait.until("cancelled", () -> status(late) == RideSearchRequestRow.RIDE_SHARE_CANCELED);
        Backend.pushTo(late.getObjectId(), "has been cancelled");

        // The accepted request cancelled after all: its seat is given back.
        row.findViewById(R.id.status_canceled).performClick();
        // row still shows the first rider's accepted request from the first screen. Cancelling it
        // must empty the passengers relation and bring the car, read fresh from the backend, back
        // to three free seats.
        Wait.until("seat given back", () -> {
            try {
                return start.getRelation("passengers").getQuery().count() == 0
                        && ParseQuery.getQuery(Car.class).get(car.getObjectId()).getAvailableRides() == 3;
            } catch (com.parse.ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A request like the given one, for the passenger and driver, saved with the status. */
    private static RideSearchRequestRow request(RideSearchRequestRow like, ParseUser passenger, ParseUser driver, int status)
            throws Exception {
        // Copies route, date and car from the given request so the new one belongs to the same
        // drive; notificationTo is whoever is logged in, which is the driver after requestedRide.
        RideSearchRequestRow request = new RideSearchRequestRow();
        request.setAddressFrom(like.getAddressFrom());
        request.setAddressTo(like.getAddressTo());
        request.setRideDate(like.getRideDate());
        request.put("car", like.getString("car"));
        request.setPassengerId(passenger.getObjectId());
        request.setDriverId(driver.getObjectId());
        request.setNotificationTo(ParseUser.getCurrentUser().getObjectId());
        request.setStatus(status);
        request.save();
        return request;
    }

    @Test
    public void aRecycledRowShowsItsOwnRequestAndButtons() throws Exception {
        requestedRide(Drives.day(15));
        RideSearchRequestRow pending = Drives.requestOf(rider);
        // Passenger and driver swapped: the driver appears as a passenger whose request is
        // cancelled.
        request(pending, driver, rider, RideSearchRequestRow.RIDE_SHARE_CANCELED);
        // A second pending request from the rider makes three notifications in all.
        request(pending, rider, driver, RideSearchRequestRow.RIDE_SHARE_REQUESTED);

        DisplayNotifications screen = Ui.open(DisplayNotifications.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.ride_notifications);
        // Position 2's view is reused below for other positions.
        View row = Drives.notificationRow(screen, 2);
        // Its view now shows the driver's own cancelled request: the first request stays pending.
        list.getAdapter().getView(1, row, list);
        // Binding position 1 into the view must not change the request at position 2.
        assertEquals(RideSearchRequestRow.RIDE_SHARE_REQUESTED, ((RideSearchRequestRow) list.getAdapter().getItem(2)).getStatus());
        list.getAdapter().getView(2, row, list);
        TextView status = (TextView) row.findViewById(R.id.ride_request_status);
        // The status text fills in after rebinding, hence the wait.
        Wait.until("pending again", () -> screen.getString(R.string.ride_requested).contentEquals(status.getText()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.status_accepted).getVisibility());
        row.findViewById(R.id.status_canceled).performClick();
        // After one request is cancelled, the view rebound to position 0 must have both buttons
        // enabled: what a click set must not carry over to another request.
        list.getAdapter().getView(0, row, list);
        assertTrue(row.findViewById(R.id.status_accepted).isEnabled() && row.findViewById(R.id.status_canceled).isEnabled());
    }

    @Test
    public void passengerSeesTheStatusAndAnOpenedPushShowsTheScreen() throws Exception {
        Calendar day = Drives.day(9);
        Backend.signUp("Dev Driver");
        Drives.schedule(Drives.NEW_DELHI, "Connaught Place", Drives.GURGAON, "Cyber City", day, 9);
        ParseUser.logOut();
        ParseUser rider = Drives.requestRide("Ria Rider", day);
        RideSearchRequestRow request = Drives.requestOf(rider);
        // Addressing the notification to the rider, who is still logged in, puts the request on
        // the rider's own screen.
        request.setNotificationTo(rider.getObjectId());
        request.save();

        DisplayNotifications screen = Ui.open(DisplayNotifications.class, new Intent());
        View row = Drives.notificationRow(screen, 0);
        assertEquals(screen.getString(R.string.ride_requested), ((TextView) row.findViewById(R.id.ride_request_status)).getText().toString());
        // The passenger gets no accept button.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.status_accepted).getVisibility());

        // An opened push carries its payload in the com.parse.Data extra; the receiver must start
        // the notifications screen and pass the payload on unchanged.
        Intent opened = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", "{\"alert\":\"Ride Accepted\"}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DisplayNotifications.class.getName(), shown.getComponent().getClassName());
        assertEquals("{\"alert\":\"Ride Accepted\"}", shown.getStringExtra("com.parse.Data"));
    }

    @Test
    public void aRequestFromAnAccountSinceDeletedBreaksNothing() throws Exception {
        ParseUser gone = Backend.signUp("Gone Rider");
        // The account is deleted before the request naming it is saved, so the passenger lookup
        // finds nobody.
        gone.delete();
        ParseUser driver = Backend.signUp("Dev Driver");
        RideSearchRequestRow request = new RideSearchRequestRow();
        request.setPassengerId(gone.getObjectId());
        request.setDriverId(driver.getObjectId());
        request.setNotificationTo(driver.getObjectId());
        request.setRideDate(new java.util.Date());
        request.setStatus(RideSearchRequestRow.RIDE_SHARE_REQUESTED);
        request.save();

        DisplayNotifications screen = Ui.open(DisplayNotifications.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.ride_notifications);
        Wait.until("notifications", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The failed lookup shows nothing on screen, so the test waits two seconds (2,000,000,000
        // ns) of wall time before checking that the name stayed empty.
        long answered = System.nanoTime() + 2_000_000_000L;
        Wait.until("the passenger's lookup answered", () -> System.nanoTime() > answered);
        assertEquals(0, ((TextView) row.findViewById(R.id.not_notifier_name)).length());
    }
}
