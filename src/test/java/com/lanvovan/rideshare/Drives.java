/*
 * Test helpers that drive the app's screens for the rideshare flows. A driver schedules a round
 * trip through the start-address, return-address and car screens. A rider searches through the
 * find-a-ride screens and requests the first result. Each later screen is opened from the previous
 * one after Next is tapped, so the steps must run in order and act for whichever user Backend last
 * signed up or logged in. Backend reads go through requestOf, which the waits poll until
 * background saves show up.
 */
package com.lanvovan.rideshare;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanvovan.rideshare.common.activity.DisplayNotifications;
import com.lanvovan.rideshare.driver.CarDetailsActivity;
import com.lanvovan.rideshare.driver.DriveDetailActivity;
import com.lanvovan.rideshare.driver.ScheduleARouteActivity;
import com.lanvovan.rideshare.driver.ScheduleARouteReturnAddressActivity;
import com.lanvovan.rideshare.rider.FindARideActivity;
import com.lanvovan.rideshare.rider.FindAReturnRideActivity;
import com.lanvovan.rideshare.rider.RideDateTimeActivity;

import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;

/** The logged-in user schedules a drive through the app's screens. */
public final class Drives {
    private Drives() {}

    /** Positions in the cities spinner. */
    public static final int NEW_DELHI = 0, GURGAON = 4;

    /** Fills the address fragment of a route screen: city, then locality. */
    public static void address(android.app.Activity screen, int city, String locality) {
        ((Spinner) screen.findViewById(R.id.city)).setSelection(city);
        Wait.until("city chosen", () -> true);
        ((EditText) screen.findViewById(R.id.address_1)).setText(locality);
    }

    /** Up to CarDetailsActivity: the start and return addresses, one way or round trip. */
    public static CarDetailsActivity toCarDetails(int fromCity, String from, int toCity, String to, boolean roundTrip) {
        ScheduleARouteActivity start = Ui.open(ScheduleARouteActivity.class, new Intent());
        address(start, fromCity, from);
        // One-way trips leave the round-trip option untouched.
        if (roundTrip) Ui.tap(start, start.getString(R.string.round_trip));
        Ui.tap(start, "Next");
        ScheduleARouteReturnAddressActivity back = Ui.open(ScheduleARouteReturnAddressActivity.class,
                Ui.started(start, ScheduleARouteReturnAddressActivity.class));
        address(back, toCity, to);
        Ui.tap(back, "Next");
        return Ui.open(CarDetailsActivity.class, Ui.started(back, CarDetailsActivity.class));
    }

    /** Fills the car and times; the plate's last digit follows the day's parity. */
    public static void fillCar(CarDetailsActivity car, Calendar day, int hour, int returnHour) throws Exception {
        ((EditText) car.findViewById(R.id.cd_car_make)).setText("Honda");
        ((EditText) car.findViewById(R.id.cd_car_color)).setText("White");
        ((EditText) car.findViewById(R.id.cd_number_plate)).setText(day.get(Calendar.DAY_OF_MONTH) % 2 == 0 ? "DL1C4" : "DL1C7");
        ((Spinner) car.findViewById(R.id.cd_number_of_passengers)).setSelection(3);
        // Passenger position 3 gives the car that NotificationsTest later finds with three free
        // seats when nobody is aboard. Date and time are set through the dialogs found by these
        // tags.
        Ui.pickDate(car, R.id.cd_start_date, "datepicker", day);
        Ui.pickTime(car, R.id.cd_start_time, "timepicker", hour, 0);
        // A negative returnHour skips the return time, for a one-way trip; schedule passes hour +
        // 8, so a 9:00 start returns at 17:00.
        if (returnHour >= 0) Ui.pickTime(car, R.id.cd_return_time, "return_timepicker", returnHour, 0);
    }

    /** A whole round trip, saved: returns the intent of the drive detail screen it opens. */
    public static Intent schedule(int fromCity, String from, int toCity, String to, Calendar day, int hour) throws Exception {
        // Always a round trip here, so the return time is always set.
        CarDetailsActivity car = toCarDetails(fromCity, from, toCity, to, true);
        fillCar(car, day, hour, hour + 8);
        Ui.tap(car, "Save");
        // The caller gets the intent the saved drive started, not the detail screen itself.
        return Ui.started(car, DriveDetailActivity.class);
    }

    /**
     * A day from now, not a Sunday (which moves to the Monday). Drives stay in the backend, so each
     * test that searches takes its own odd offset and the search finds only that test's drive.
     */
    public static Calendar day(int daysAhead) {
        // The current time of day is kept; only the date moves. For example, if three days ahead
        // is a Sunday, day(3) returns the Monday four days ahead.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) day.add(Calendar.DATE, 1);
        return day;
    }

    /** The logged-in rider searches from the start to the destination at the given time. */
    public static RideDateTimeActivity search(int fromCity, String from, int toCity, String to, Calendar day, int hour, int minute)
            throws Exception {
        // The rider's path mirrors the driver's: start address, destination, then date and time on
        // a third screen.
        FindARideActivity start = Ui.open(FindARideActivity.class, new Intent());
        address(start, fromCity, from);
        Ui.tap(start, "Next");
        FindAReturnRideActivity destination = Ui.open(FindAReturnRideActivity.class, Ui.started(start, FindAReturnRideActivity.class));
        address(destination, toCity, to);
        Ui.tap(destination, "Next");
        RideDateTimeActivity when = Ui.open(RideDateTimeActivity.class, Ui.started(destination, RideDateTimeActivity.class));
        Ui.pickDate(when, R.id.rdt_start_date, RideDateTimeActivity.DATEPICKER_TAG, day);
        Ui.pickTime(when, R.id.rdt_start_time, RideDateTimeActivity.TIMEPICKER_TAG, hour, minute);
        Ui.tap(when, "Search");
        // The search answers in the background. Waiting for either results or the no-results label
        // lets callers assert on a finished search, whether it found something or not.
        Wait.until("search done", () -> ((ListView) when.findViewById(R.id.ride_search_results)).getAdapter().getCount() > 0
                || when.findViewById(R.id.no_results_found).getVisibility() == View.VISIBLE);
        return when;
    }

    /** The first result row of a search, as the list shows it. */
    public static View row(RideDateTimeActivity when) {
        ListView list = (ListView) when.findViewById(R.id.ride_search_results);
        // The adapter builds a fresh view for position 0, so the row can be read and clicked
        // without the list having laid out its children.
        return list.getAdapter().getView(0, null, list);
    }

    /** A new rider near Karol Bagh asks for the 9:00 drive to Golf Course Road; the request is saved. */
    public static ParseUser requestRide(String riderName, Calendar day) throws Exception {
        ParseUser rider = Backend.signUp(riderName);
        // 9:10 is ten minutes after the driver's 9:00 start; FindRideTest shows that 11:00 from
        // the same start finds nothing.
        RideDateTimeActivity when = search(NEW_DELHI, "Karol Bagh", GURGAON, "Golf Course Road", day, 9, 10);
        row(when).findViewById(R.id.request_a_ride).performClick();
        // The request is saved in the background, so the helper polls the backend instead of
        // returning at once.
        Wait.until("request saved", () -> requestOf(rider) != null);
        return rider;
    }

    /** The rider's newest request, read from the backend. */
    public static RideSearchRequestRow requestOf(ParseUser rider) {
        try {
            // Filters on the rider's object id and sorts newest first, so a rider with several
            // requests yields the last one saved.
            return ParseQuery.getQuery(RideSearchRequestRow.class).whereEqualTo("passengerId", rider.getObjectId())
                    .addDescendingOrder("createdAt").getFirst();
        } catch (ParseException e) {
            // getFirst fails when nothing matches; returning null lets the waits keep polling
            // until the request exists.
            return null;
        }
    }

    /** The notifications screen's row at the position, once its addresses and status have loaded. */
    public static View notificationRow(DisplayNotifications screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.ride_notifications);
        // First the row must exist, then its status text must be filled. The row loads its
        // addresses and status after the view is made, so an empty status means it is not ready.
        Wait.until("notifications", () -> list.getAdapter().getCount() > position);
        View row = list.getAdapter().getView(position, null, list);
        Wait.until("row loaded", () -> ((TextView) row.findViewById(R.id.ride_request_status)).length() > 0);
        return row;
    }

    /** The logged-in driver accepts the newest request; it is saved accepted. */
    public static void acceptNewestRequest(ParseUser rider) {
        DisplayNotifications screen = Ui.open(DisplayNotifications.class, new Intent());
        // Acts on row 0, whatever request the list puts first.
        notificationRow(screen, 0).findViewById(R.id.status_accepted).performClick();
        // Polls until the backend holds the accepted status for the rider's newest request.
        Wait.until("accepted", () -> requestOf(rider).getStatus() == RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
    }
}
