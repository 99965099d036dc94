/*
 * Robolectric tests of the rider's search. A driver's round trip is scheduled, the driver logs
 * out, and a fresh rider searches and requests through the Drives helpers against the backend. The
 * first test checks that only the nearby drive is listed, how its row is filled, and that the
 * saved request is addressed to that driver. The second checks searches that must find nothing, a
 * search without date and time, and a request refused because the rider already holds an accepted
 * ride at that time.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.rider.RideDateTimeActivity;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindRideTest {

    private ParseUser driverOffersADrive(Calendar day) throws Exception {
        ParseUser driver = Backend.signUp("Dev Driver");
        Drives.schedule(Drives.NEW_DELHI, "Connaught Place", Drives.GURGAON, "Cyber City", day, 9);
        // Logging out lets the next sign-up act as a separate user.
        ParseUser.logOut();
        return driver;
    }

    @Test
    public void riderFindsTheDriveAndRequestsIt() throws Exception {
        // Offsets 3 and 5 keep each test's drives on their own day.
        Calendar day = Drives.day(3);
        ParseUser driver = driverOffersADrive(day);
        // Another drive leaves from the rider's very start, for a destination far from the rider's.
        Backend.signUp("Far Driver");
        Drives.schedule(Drives.NEW_DELHI, "Karol Bagh", Drives.NEW_DELHI, "Saket", day, 9);
        ParseUser.logOut();
        ParseUser rider = Backend.signUp("Ria Rider");
        RideDateTimeActivity when = Drives.search(Drives.NEW_DELHI, "Karol Bagh", Drives.GURGAON, "Golf Course Road", day, 9, 20);
        ListView list = (ListView) when.findViewById(R.id.ride_search_results);
        // Exactly one row: the drive from the rider's own start is left out because its
        // destination is far from the rider's.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, when.findViewById(R.id.no_results_found).getVisibility());
        View row = Drives.row(when);
        assertEquals("Dev Driver", ((TextView) row.findViewById(R.id.rsr_driver_name)).getText().toString());
        // The driver has no picture; the row's view, reused for a ride with one, shows it.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rsr_profilePicturePreview).getVisibility());
        ((RideSearchRequestRow) list.getAdapter().getItem(0)).setProfileImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Rebinding the same row view to the item, now with a bitmap, must show the picture: a
        // reused view takes its visibility from the item, not from its previous binding.
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rsr_profilePicturePreview).getVisibility());
        assertEquals("Not Verified", ((TextView) row.findViewById(R.id.rr_verified)).getText().toString());
        assertEquals("Connaught Place", ((TextView) row.findViewById(R.id.rsr_start_address)).getText().toString());
        // Only the ending of the suggested contribution is checked, a space and the given symbol;
        // the amount itself is not fixed here.
        assertTrue(((TextView) row.findViewById(R.id.rsr_sugstd_contr_val)).getText().toString().endsWith(" \u20B9"));

        row.findViewById(R.id.request_a_ride).performClick();
        Ui.toastShown(when.getString(R.string.selected_drivers_notified));
        List<RideSearchRequestRow> requests = new java.util.ArrayList<>();
        // The poll re-queries by the rider's id until a request exists; a backend error fails the
        // test at once instead of being retried.
        Wait.until("request saved", () -> {
            try {
                requests.addAll(ParseQuery.getQuery(RideSearchRequestRow.class).whereEqualTo("passengerId", rider.getObjectId()).find());
            } catch (com.parse.ParseException e) {
                throw new AssertionError(e);
            }
            return !requests.isEmpty();
        });
        assertEquals(RideSearchRequestRow.RIDE_SHARE_REQUESTED, requests.get(0).getStatus());
        // The notification goes to the driver of the matching drive, not to the rider.
        assertEquals(driver.getObjectId(), requests.get(0).getNotificationTo());
        Backend.pushTo(driver.getObjectId(), "has requested a ride");
    }

    @Test
    public void farStartOrOtherTimeFindsNothingAndABookedSlotRefusesARequest() throws Exception {
        Calendar day = Drives.day(5);
        driverOffersADrive(day);
        ParseUser rider = Backend.signUp("Sam Rider");
        // Starting far from the driver's start finds nothing, even at the right time.
        RideDateTimeActivity far = Drives.search(Drives.NEW_DELHI, "Saket", Drives.GURGAON, "Golf Course Road", day, 9, 0);
        assertEquals(View.VISIBLE, far.findViewById(R.id.no_results_found).getVisibility());
        // 11:00 is two hours after the 9:00 drive; the nearby start then finds nothing.
        RideDateTimeActivity late = Drives.search(Drives.NEW_DELHI, "Karol Bagh", Drives.GURGAON, "Golf Course Road", day, 11, 0);
        assertEquals(View.VISIBLE, late.findViewById(R.id.no_results_found).getVisibility());
        // Reopening the screen with the same intent leaves date and time unpicked, so Search is
        // refused with a toast.
        RideDateTimeActivity undated = Ui.open(RideDateTimeActivity.class, late.getIntent());
        Ui.tap(undated, "Search");
        Ui.toastShown("Invalid date/time. Please select date and time");

        // An accepted ride for the rider at 9:02 that day, with another driver, takes the slot the
        // 9:00 drive would fill.
        Calendar nine = (Calendar) day.clone();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 2);
        RideSearchRequestRow booked = new RideSearchRequestRow();
        booked.setPassengerId(rider.getObjectId());
        booked.setDriverId("someone-else");
        booked.setRideDate(nine.getTime());
        booked.setStatus(RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
        booked.save();
        RideDateTimeActivity when = Drives.search(Drives.NEW_DELHI, "Karol Bagh", Drives.GURGAON, "Golf Course Road", day, 9, 0);
        // The search still lists the drive; only the request is refused.
        Drives.row(when).findViewById(R.id.request_a_ride).performClick();
        Ui.toastShown(when.getString(R.string.ride_slot_booked));
    }
}
