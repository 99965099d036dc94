/*
 * Lets a rider pick a departure date and time, then finds drivers' rides whose start lies near the
 * rider's start address and whose destination lies near the rider's return address. The two picker
 * callbacks fill the year, month, day, hour and minute fields. next() reads those fields, runs a
 * Parse query on start addresses, and then fetches each match's destination to filter by distance.
 * add() builds a result row through a chain of background fetches that ends in the shared adapter.
 * The callbacks of one search share the count and hasResults fields, and both a date and a time
 * must be picked before next() will search.
 */
package com.lanvovan.rideshare.rider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.RideShare;
import com.lanvovan.rideshare.adapter.RideSearchResultAdapter;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.util.DateUtil;
import com.lanvovan.rideshare.util.GeoUtils;
import com.lanvovan.rideshare.util.StringUtil;
import com.lanvovan.rideshare.util.UIUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

/**
 * Implements both picker listener interfaces so the activity itself receives the picked values,
 * which is why onCreate passes this to both dialogs.
 */
public class RideDateTimeActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
    /**
     * Each tag is used both to show a dialog and to find it again in the fragment manager after
     * the activity is recreated.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    private EditText startDate;
    private EditText startTime;
    /**
     * Half-width of the departure window around the desired time, passed to DateUtil.getDatePlus
     * as -60 and +60.
     */
    private static final int MAX_MINUTES_DIFFERENCE = 60;
    private static final String TAG = "RideDateTimeActivity";

    /**
     * Both are unwrapped from the intent extras in onCreate. The start address centres the query
     * and gives each row's distance, and the return address is used for the destination check.
     */
    public Address startAddress;
    public Address returnAddress;
    private Toolbar toolbar;
    private ListView lv;
    /**
     * Request code sent with the intent started from the toolbar.
     */
    public static final int SHOW_RESULTS = 0;
    /**
     * Read once when the activity is constructed; its object id becomes the passenger id of every
     * row.
     */
    private final ParseUser parseUser = ParseUser.getCurrentUser();
    /**
     * Backing list of the adapter; rows only reach it through rideSearchResultAdapter.add and
     * clear.
     */
    private ArrayList<RideSearchRequestRow> rows = new ArrayList<RideSearchRequestRow>();
    private RideSearchResultAdapter rideSearchResultAdapter;
    /**
     * Formats the picked date for the date field, using the default locale's day and month names.
     */
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MMM dd, yyyy");
    /**
     * -1 marks a value not yet picked, and next() refuses to search while any of these is
     * negative. year holds the offset from 1900 and month is 0-based, as the Date(int, ...)
     * constructor expects.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    private int hour = -1;
    private int minute = -1;
    /**
     * Never changed, so the desired time always falls on a whole minute.
     */
    private int second = 0;
    /**
     * Radius in kilometres used both around the start point in the query and for the destination
     * check against the return address.
     */
    private static final int MAX_KM = 5;
    private GeoUtils geoUtils = new GeoUtils();

    private TextView no_results_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_date_time);

        // The list and the empty-result message stay hidden until a search finishes.
        lv = (ListView) findViewById(R.id.ride_search_results);
        rideSearchResultAdapter = new RideSearchResultAdapter(this, rows);
        lv.setAdapter(rideSearchResultAdapter);
        lv.setVisibility(View.INVISIBLE);
        no_results_found = (TextView) findViewById(R.id.no_results_found);
        no_results_found.setVisibility(View.INVISIBLE);

        startAddress = Parcels.unwrap(getIntent().getParcelableExtra("startAddress"));
        startAddress.setAddress2("");
        returnAddress = Parcels.unwrap(getIntent().getParcelableExtra("returnAddress"));
        returnAddress.setAddress2("");
        startDate = (EditText) findViewById(R.id.rdt_start_date);
        startTime = (EditText) findViewById(R.id.rdt_start_time);

        toolbar = (Toolbar) findViewById(R.id.ride_date_time_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);
        toolbar.setOnMenuItemClickListener(
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // UIUtils.getIntent maps the tapped item to an intent; when it gives null, the
                    // click is reported as not handled and the activity stays open.
                    boolean retValue = false;
                    Intent theIntent = UIUtils.getIntent(RideDateTimeActivity.this, item);
                    if (theIntent != null) {
                        // This activity is finished before the new one is started, and the click
                        // is then reported as handled.
                        RideDateTimeActivity.this.finish();
                        RideDateTimeActivity.this.startActivityForResult(theIntent, SHOW_RESULTS);
                        retValue = true;
                    }
                    return retValue;
                }
            });

        // Create an instance of the calendar
        Calendar calendar = Calendar.getInstance();
        // This local shadows the year field. getYear() counts from 1900, so adding 1900 gives the
        // same value as calendar.get(Calendar.YEAR).
        int year = calendar.getTime().getYear() + 1900;
        // Both dialogs start at the current date and time; they are created once and reused on
        // every tap.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(RideDateTimeActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(RideDateTimeActivity.this,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setVibrate(true);
                // The year here is the local from onCreate, the current calendar year, not the
                // field, so the picker offers years from now up to the next one.
                datePickerDialog.setYearRange(year, year + 1);
                // A single tap on a day picks it and closes the dialog, which calls onDateSet.
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        startTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(true);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
            }
        });

        // attach listener but keep state
        if (savedInstanceState != null) {
            // After recreation the fragment manager shows its restored dialog, not the new
            // instances made above, so the listener is attached to the restored one found by its
            // tag.
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }

            TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.setOnTimeSetListener(this);
            }
        }
    }

    /**
     * Runs one search. Results arrive later in callbacks, so this method returns before any row is
     * shown.
     */
    public void next(View view) {
        if (hour < 0 || minute < 0 || day < 0 || month < 0 || year < 0) {
            Toast.makeText(this, "Invalid date/time. Please select date and time", Toast.LENGTH_LONG).show();
            return;
        } else {
            // Hides the previous search's results before starting a new search.
            lv.setVisibility(View.INVISIBLE);
            no_results_found.setVisibility(View.INVISIBLE);
        }
        Log.d(TAG,"XX");
        // The coordinates are read only after geoUtils.get has been called on each address. g1
        // centres the query, and g2 is the point each destination is measured against.
        geoUtils.get(null, this, startAddress);
        final  ParseGeoPoint g1 = new ParseGeoPoint(startAddress.getLatitude(), startAddress.getLongitude());
        geoUtils.get(null, this, returnAddress);
        final ParseGeoPoint g2 = new ParseGeoPoint(returnAddress.getLatitude(), returnAddress.getLongitude());

        // Uses the deprecated Date(int, ...) constructor, which is why year is stored minus 1900
        // and month stays 0-based.
        Date desiredDate = new Date(year, month, day, hour, minute, second);
        Date minDate = DateUtil.getDatePlus(desiredDate, -MAX_MINUTES_DIFFERENCE);
        Date maxDate = DateUtil.getDatePlus(desiredDate, MAX_MINUTES_DIFFERENCE);

        // Matches rides that start within MAX_KM of g1 and depart inside the window, that belong
        // to another driver, that are marked as start addresses and that are not canceled.
        ParseQuery<Address> geoPointParseQuery =
                ParseQuery.getQuery(Address.class)
                        .whereWithinKilometers("geopoint", g1, MAX_KM)
                        .whereLessThanOrEqualTo("departuretime", maxDate)
                        .whereGreaterThanOrEqualTo("departuretime", minDate)
                        .whereNotEqualTo("driver", ParseUser.getCurrentUser().getObjectId())
                        .whereEqualTo("is_start", true) //only start addresses are shown
                        .whereNotEqualTo("canceled", true);

        geoPointParseQuery.findInBackground(new FindCallback<Address>() {
            @Override
            public void done(final List<Address> addresses, ParseException e) {
                if (e != null) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    Toast.makeText(RideDateTimeActivity.this, "Search failed. Please try again", Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty result shows the message right away, and no destination fetches are
                // made.
                if (addresses.size() == 0) {
                    no_results_found.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.INVISIBLE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    no_results_found.setVisibility(View.INVISIBLE);
                    // Clears the previous search's rows before new ones arrive.
                    rideSearchResultAdapter.clear();
                    // Both counters are fields because every destination callback of one search
                    // updates them. They are reset here so an earlier search cannot leak into this
                    // one.
                    count=0;
                    hasResults = false;
                    // Each start address holds its destination's object id under "destination",
                    // and that Address is fetched separately.
                    for (int i=0; i<addresses.size();i++) {
                        final Address current = addresses.get(i);
                        String destinationObjectId = current.getString("destination");
                        ParseQuery.getQuery(Address.class).getInBackground(destinationObjectId, new GetCallback<Address>() {
                            @Override
                            public void done(Address object, ParseException e) {
                                // Counts the matches checked so far.
                                count++;
                                if (object != null) {
                                    ParseGeoPoint destinationGeopoint = object.getParseGeoPoint("geopoint");
                                    // Because && short-circuits, add is only called for rides
                                    // whose destination lies within MAX_KM of g2. hasResults is
                                    // set only when add returns true.
                                    if (destinationGeopoint.distanceInKilometersTo(g2) <= MAX_KM && add(current)) {
                                        hasResults = true;
                                    }
                                    // Once count reaches the number of matches and none passed,
                                    // the message is shown. This check sits inside the non-null
                                    // branch.
                                    if (count == addresses.size() && !hasResults) {
                                        no_results_found.setVisibility(View.VISIBLE);
                                        lv.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Both are shared by all destination callbacks of one search and reset at the start of each
     * search.
     */
    boolean hasResults = false;
    int count = 0;

    /**
     * Returns false for a ride that gets no row.
     */
    private boolean add(final Address searchAddress) {
        final RideSearchRequestRow current = new RideSearchRequestRow();
        Date rideDate = searchAddress.getDepartureTime();
        current.setRideDate(rideDate);
        final String driverId = searchAddress.getDriver();
        // A ride with an empty car value gets no row and makes add return false.
        if (StringUtil.isEmpty(searchAddress.getString("car"))) {
            //only handling the case where the driver has set up a car
            return false;
        } else {
            current.put("car", searchAddress.getString("car"));
            current.setDriverId(driverId);
            current.setPassengerId(parseUser.getObjectId());
            // Each row starts as a request from the current user, with the ride's start address as
            // addressFrom.
            current.setStatus(RideSearchRequestRow.RIDE_SHARE_REQUESTED);
            current.setAddressFrom(searchAddress.getObjectId());

            // First fetches the driver to fill the name and verified message; on an error it logs,
            // and the row is never added.
            ParseQuery.getQuery(ParseUser.class)
                .getInBackground(driverId, new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser object, ParseException e) {
                        if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                        String verified = UIUtils.getUserVerified(object);
                        current.setDriverVerifiedMessage(verified);
                        current.setDriverName(object.getString("name"));
                        ParseGeoPoint searchAddressGeopoint = searchAddress.getParseGeoPoint("geopoint");
                        ParseGeoPoint startAddressGeopoint = new ParseGeoPoint(startAddress.getLatitude(), startAddress.getLongitude());
                        // The distance shown is measured from the ride's start point to the
                        // rider's start address.
                        current.setDistanceInKms(searchAddressGeopoint.distanceInKilometersTo(startAddressGeopoint));

                        // Fetches the destination again to set addressTo on the row.
                        ParseQuery.getQuery(Address.class)
                            .getInBackground(searchAddress.getString("destination"), new GetCallback<Address>() {
                                @Override
                                public void done(Address resultAddress, ParseException e) {
                                    if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                    lv.setVisibility(View.VISIBLE); //if we got here the list will be visible
                                    current.setAddressTo(resultAddress.getObjectId());
                                    //check if we have the bitmap in cache
                                    if (((RideShare) getApplication()).mMemoryCache.contains(driverId)) {
                                        Bitmap bitmap = ((RideShare) getApplication()).mMemoryCache.get(driverId);
                                        current.setProfileImageBitmap(bitmap);
                                        rideSearchResultAdapter.add(current);
                                    } else {
                                        ParseQuery.getQuery(ParseUser.class)
                                            .getInBackground(driverId, new GetCallback<ParseUser>() {
                                                @Override
                                                public void done(ParseUser object, ParseException e) {
                                                    if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                    ParseFile pf = object.getParseFile("profile_pic");
                                                    if (pf != null) {
                                                        current.setProfileImage(pf);
                                                    }
                                                    rideSearchResultAdapter.add(current);
                                                }
                                            });
                                    }
                                }
                            });
                    }
                });
            return true;
        }
    }

    /**
     * The picker's year is stored minus 1900, while month and day are kept as given, so the month
     * stays 0-based.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        //parse user entered values
        this.year = year-1900; //Date stores years as an offset from 1900
        this.month = month;
        this.day = day;
        Date thestartDate = new Date(this.year, month, day); //note months are 0-based
        // The same Date constructor rebuilds the chosen date so sdf1 can show it in the date
        // field.
        String date = sdf1.format(thestartDate);
        startDate.setText(date);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // hour is kept as 0 to 23 for the Date constructor; only the displayed text uses a 12-hour
        // clock.
        this.hour=hourOfDay;
        this.minute=minute;
        String amOrPM = hourOfDay < 12 ? "am" : "pm";
        // Hours 0 and 12 both show as 12. For example, 0:05 gives "12:05 am", 12:30 gives "12:30
        // pm", and 13:05 gives "1:05 pm", with the minute always padded to two digits.
        int displayHour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        String timeField = "" + displayHour + ":" + String.format(Locale.getDefault(), "%02d", minute) + " " + amOrPM;
        this.startTime.setText(timeField);
    }

}
