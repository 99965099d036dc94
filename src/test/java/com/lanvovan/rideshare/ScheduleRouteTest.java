/*
 * Robolectric tests of scheduling a drive: each signs a user up through Backend, walks the
 * scheduling screens with the Drives and Ui helpers, then checks what Parse stored and what the
 * screens show or refuse. Wait idles the main looper so that Parse answers and the map's ready
 * callback have run before the assertions that need them.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.common.activity.UpcomingRides;
import com.lanvovan.rideshare.driver.CarDetailsActivity;
import com.lanvovan.rideshare.driver.DriveDetailActivity;
import com.lanvovan.rideshare.driver.ScheduleARouteActivity;
import com.lanvovan.rideshare.driver.ScheduleARouteReturnAddressActivity;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRouteTest {

    @Test
    public void roundTripIsSavedAndShown() throws Exception {
        ParseUser driver = Backend.signUp("Dev Driver");
        // The returned intent is kept and used below to open the detail screen, so that screen
        // gets the extras the scheduling flow built.
        Intent detail = Drives.schedule(Drives.NEW_DELHI, "Connaught Place", Drives.GURGAON, "Cyber City", Drives.day(1), 9);

        // Sorting by departuretime puts the outbound leg at index 0 and the return leg at index 1,
        // which the checks below depend on.
        List<Address> saved = ParseQuery.getQuery(Address.class).whereEqualTo("driver", driver.getObjectId())
                .addAscendingOrder("departuretime").find();
        assertEquals(2, saved.size());
        Address start = saved.get(0), back = saved.get(1);
        assertEquals("Connaught Place", start.getAddress1());
        // Each leg's destination holds the other leg's objectId, so the two rows point at each
        // other.
        assertEquals(back.getObjectId(), start.getString("destination"));
        assertEquals(start.getObjectId(), back.getString("destination"));
        assertEquals(28.6315, start.getParseGeoPoint("geopoint").getLatitude(), 1e-6);
        assertEquals(77.0895, back.getParseGeoPoint("geopoint").getLongitude(), 1e-6);
        assertTrue(start.getBoolean("is_start") && back.getBoolean("is_start"));
        // The leg stores its car as an objectId string, so the Car is fetched by that id.
        Car car = ParseQuery.getQuery(Car.class).get(start.getString("car"));
        assertEquals("Honda", car.getMake());
        assertEquals(3, car.getNumberOfPassengers());

        DriveDetailActivity shown = Ui.open(DriveDetailActivity.class, detail);
        SupportMapFragment map = (SupportMapFragment) shown.getSupportFragmentManager().findFragmentById(R.id.drive_detail_map);
        // getMapAsync answers through a posted callback; the one-element array lets the lambda
        // hand the map out, and the wait idles the looper until it has.
        GoogleMap[] shownMap = new GoogleMap[1];
        map.getMapAsync(m -> shownMap[0] = m);
        Wait.until("map", () -> shownMap[0] != null);
        assertEquals(2, shownMap[0].getMarkers().size());
        assertEquals("White", ((TextView) shown.findViewById(R.id.pcrd_color)).getText().toString());
        assertEquals(shown.getString(R.string.round_trip), ((TextView) shown.findViewById(R.id.pcrd_one_way_round_trip_title)).getText().toString());
        Ui.tap(shown, "Done");
        Ui.started(shown, UpcomingRides.class);
    }

    @Test
    public void oddEvenRuleRefusesAWrongPlateUnlessTurnedOff() throws Exception {
        ParseUser driver = Backend.signUp("Odd Driver");
        CarDetailsActivity car = Drives.toCarDetails(Drives.NEW_DELHI, "Saket", Drives.GURGAON, "Sohna Road", false);
        Calendar even = Drives.day(2);
        while (even.get(Calendar.DAY_OF_MONTH) % 2 != 0 || even.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) even.add(Calendar.DATE, 1);
        Drives.fillCar(car, even, 10, -1);
        ((android.widget.EditText) car.findViewById(R.id.cd_number_plate)).setText("HR26 1237");
        Ui.tap(car, "Save");
        Ui.toastShown("Your car can drive only on odd days. Please check date");

        // Switching the user's odd_even field off and saving it lets the same form save without
        // any change to the form.
        driver.put("odd_even", "off");
        driver.save();
        Ui.tap(car, "Save");
        Ui.started(car, DriveDetailActivity.class);
    }

    @Test
    public void startInThePastAndIncompleteAddressAreRefused() throws Exception {
        Backend.signUp("Late Driver");
        CarDetailsActivity car = Drives.toCarDetails(Drives.NEW_DELHI, "Saket", Drives.GURGAON, "Sohna Road", false);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Drives.fillCar(car, yesterday, 10, -1);
        Ui.tap(car, "Save");
        Ui.toastShown("Start date cannot be before current date");

        ScheduleARouteActivity start = Ui.open(ScheduleARouteActivity.class, new android.content.Intent());
        Spinner city = (Spinner) start.findViewById(R.id.city), state = (Spinner) start.findViewById(R.id.state);
        // Choosing a city is expected to select its state and to fill the address field's
        // suggestions with that city's localities.
        city.setSelection(Drives.GURGAON);
        Wait.until("state follows city", () -> "Haryana".equals(state.getSelectedItem()));
        Adapter localities = ((AutoCompleteTextView) start.findViewById(R.id.address_1)).getAdapter();
        assertTrue(localities.getCount() > 0 && "Cyber City".equals(localities.getItem(0)));
        state.setSelection(1);
        Wait.until("city follows state", () -> "Ghaziabad".equals(city.getSelectedItem()));
        // Nothing has been typed in the address field yet, so Next is refused.
        Ui.tap(start, "Next");
        Ui.toastShown("Please check your address fields");
        ((EditText) start.findViewById(R.id.address_1)).setText("Indirapuram");
        Ui.tap(start, "Next");
        Ui.started(start, ScheduleARouteReturnAddressActivity.class);

        // An address being typed, with no city or state and not saved, can be hashed and compared.
        Address typed = new Address();
        typed.setAddress1("Indirapuram");
        // The set lookup needs hashCode to work and to agree with equals while city, state and
        // objectId are still unset.
        assertTrue(new HashSet<>(List.of(typed)).contains(typed));
        assertFalse(typed.equals(new Address()));
    }
}
