/*
 * Builds the list of the signed-in user's upcoming rides, as passenger and as driver, from Parse
 * and shows it in a ListView through UpcomingRidesAdapter. onCreate makes the adapter first and
 * then calls getUpcomingRides, which clears it and queries accepted passenger requests; when those
 * results arrive it starts the driver query, whose results createDrives turns into rows. Each row
 * is filled by its own chain of nested background lookups (addresses, car, driver user, picture)
 * and is added to the adapter only at the end of that chain, so one failed lookup drops the row.
 * Driver pictures are shared through the application's bitmap cache, keyed by user id.
 */
package com.lanvovan.rideshare.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.RideShare;
import com.lanvovan.rideshare.adapter.UpcomingRidesAdapter;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.bean.UpcomingRidesBean;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.util.StringUtil;
import com.lanvovan.rideshare.util.UIUtils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpcomingRides extends MenuActivity {

    private static final String TAG = "UpcomingRides";
    private UpcomingRidesAdapter upcomingRidesAdapter;
    /**
     * List given to the adapter at construction; after that this class changes the rows only
     * through the adapter's clear and addRow.
     */
    private List<UpcomingRidesBean> values = new ArrayList<UpcomingRidesBean>();
    private ListView listView;
    private Toolbar toolbar;
    private ParseUser parseUser;
    /**
     * Weak reference to the application-wide bitmap cache, shared with the adapter; the lookups
     * call get() on it each time they read or store a driver picture.
     */
    private WeakReference<LruCache<String, Bitmap>> mMemoryCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_rides);
        listView = (ListView) findViewById(R.id.upcoming_rides_lv);
        parseUser = ParseUser.getCurrentUser();
        // Keys in this cache are user object ids, so a picture that another screen cached for the
        // same user is reused here.
        mMemoryCache = new WeakReference<LruCache<String, Bitmap>>(((RideShare) getApplication()).mMemoryCache);
        // The adapter has to exist before getUpcomingRides runs, because that method clears it and
        // its callbacks add rows to it.
        upcomingRidesAdapter = new UpcomingRidesAdapter(this, values, mMemoryCache);

        try {
            // This only starts the queries; rows arrive later through callbacks, after the list
            // below already has its adapter.
            getUpcomingRides();
        } catch (ParseException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
        listView.setAdapter(upcomingRidesAdapter);

        toolbar = (Toolbar) findViewById(R.id.upcoming_rides_toolbar);
        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                // UIUtils picks the target screen for the tapped item; when it gives none, the
                // click is reported as unhandled.
                Intent theIntent = UIUtils.getIntent(UpcomingRides.this, item);
                if (theIntent != null) {
                    // This screen is finished before the next one starts, so it does not stay
                    // behind the new screen.
                    finish();
                    startActivityForResult(theIntent, 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private void getUpcomingRides() throws ParseException {


        // Clearing first keeps a repeated call from showing old rows next to new ones.
        upcomingRidesAdapter.clear();

        // Passenger requests are kept when their ride date is now or later and their status is
        // accepted, sorted ascending by date. Rows can still appear in the order their lookup
        // chains finish rather than in this order.
        Date now = new Date();
        ParseQuery<RideSearchRequestRow> passengerRidesQuery = ParseQuery.getQuery(RideSearchRequestRow.class);
        passengerRidesQuery.whereEqualTo("passengerId", parseUser.getObjectId())
                .whereGreaterThanOrEqualTo("rideDate", now)
                .whereEqualTo("status", RideSearchRequestRow.RIDE_SHARE_ACCEPTED)
                .addAscendingOrder("rideDate")
                .findInBackground(new FindCallback<RideSearchRequestRow>() {
                    @Override
                    public void done(List<RideSearchRequestRow> objects, ParseException e) {

                        // The error is only logged. The loop's null guard skips the passenger rows
                        // when no list came back, and the driver query below still starts.
                        if (e != null) Log.e(TAG, e.getLocalizedMessage(), e);
                        for (int i = 0; objects != null && i < objects.size(); i++) {
                            final RideSearchRequestRow currentRideShareRequest = objects.get(i);
                            final UpcomingRidesBean upcomingRidesBean = new UpcomingRidesBean();
                            upcomingRidesBean.setRideStatus(currentRideShareRequest.getInt("status"));
                            upcomingRidesBean.setRideDate(currentRideShareRequest.getRideDate());
                            upcomingRidesBean.setDriverName(currentRideShareRequest.getDriverName());
                            upcomingRidesBean.setDriverId(currentRideShareRequest.getString("driverId"));
                            upcomingRidesBean.setPassengerId(currentRideShareRequest.getString("passengerId"));
                            upcomingRidesBean.setNotificationTo(currentRideShareRequest.getString("notificationTo"));
                            upcomingRidesBean.setCarObjectId(currentRideShareRequest.getString("car"));
                            upcomingRidesBean.setRequestId(currentRideShareRequest.getObjectId());
                            upcomingRidesBean.setAddressFromId(currentRideShareRequest.getAddressFrom());
                            upcomingRidesBean.setAddressToId(currentRideShareRequest.getAddressTo());
                            // When the driver's picture is already cached, the chain skips the
                            // picture download. It fetches the from address, the to address and
                            // the car, then the driver user only for the verification message, and
                            // adds the row last.
                            if (mMemoryCache.get().contains(currentRideShareRequest.getDriverId())) {
                                upcomingRidesBean.setProfileImage(mMemoryCache.get().get(currentRideShareRequest.getDriverId()));
                                ParseQuery.getQuery(Address.class).getInBackground(currentRideShareRequest.getAddressFrom(), new GetCallback<Address>() {
                                    @Override
                                    public void done(Address object, ParseException e) {
                                        // Any failing step logs the error and returns, which ends
                                        // the chain, so this ride never gets a row.
                                        if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                        upcomingRidesBean.setStartGeopoint(object.getParseGeoPoint("geopoint"));
                                        upcomingRidesBean.setAddressFrom(
                                                UIUtils.getAddressComplete(object.getAddress1(), object.getAddress2()));
                                        ParseQuery.getQuery(Address.class).getInBackground(currentRideShareRequest.getAddressTo(), new GetCallback<Address>() {
                                            @Override
                                            public void done(Address object, ParseException e) {
                                                if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                upcomingRidesBean.setAddressTo(
                                                        UIUtils.getAddressComplete(object.getAddress1(), object.getAddress2()));
                                                upcomingRidesBean.setEndGeopoint(object.getParseGeoPoint("geopoint"));
                                                // The request stores the car as an object id string,
                                                // and that string is the Car key.
                                                ParseQuery.getQuery(Car.class).getInBackground(currentRideShareRequest.getString("car"), new GetCallback<Car>() {
                                                    @Override
                                                    public void done(Car object, ParseException e) {
                                                        if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                        upcomingRidesBean.setCarColor(object.getColor());
                                                        upcomingRidesBean.setCarNumberPlate(object.getNumberPlate());
                                                        upcomingRidesBean.setCarMake(object.getMake());
                                                        ParseUser.getQuery().getInBackground(currentRideShareRequest.getDriverId(), new GetCallback<ParseUser>() {
                                                            @Override
                                                            public void done(ParseUser object, ParseException e) {
                                                                if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                                upcomingRidesBean.setVerificationMessage(UIUtils.getUserVerified(object));
                                                                upcomingRidesAdapter.addRow(upcomingRidesBean);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else {

                                // Without a cached picture, the driver user is fetched first to
                                // reach its profile_pic file, and the details chain then runs
                                // inside the picture callback.
                                ParseUser.getQuery().getInBackground(currentRideShareRequest.getDriverId(), new GetCallback<ParseUser>() {
                                    @Override
                                    public void done(final ParseUser object, ParseException e) {
                                        if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                        ParseFile pf = object.getParseFile("profile_pic");
                                        // When the driver has no profile_pic, the lookups below
                                        // run without a picture.
                                            final GetDataCallback pictureThenDetails = new GetDataCallback() {
                                                @Override
                                                public void done(final byte[] data, ParseException e) {
                                                    // Glide decodes the bytes into a 150x150 bitmap
                                                    // while the lookups below go on. The picture is
                                                    // written onto the same bean and into the shared
                                                    // cache whenever it is ready, which can be after the
                                                    // row was added.
                                                    Glide.with(getApplicationContext())
                                                            .load(data)
                                                            .asBitmap()
                                                            .into(new SimpleTarget<Bitmap>(150, 150) {
                                                                @Override
                                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                    upcomingRidesBean.setProfileImage(resource);
                                                                    // Caching under the driver id lets a later load of
                                                                    // this list take the cached branch for this driver.
                                                                    mMemoryCache.get().put(currentRideShareRequest.getDriverId(), resource);
                                                                }
                                                            });

                                                    ParseQuery.getQuery(Address.class).getInBackground(currentRideShareRequest.getAddressFrom(), new GetCallback<Address>() {
                                                        @Override
                                                        public void done(Address object, ParseException e) {
                                                            if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                            upcomingRidesBean.setAddressFrom(
                                                                    UIUtils.getAddressComplete(object.getAddress1(), object.getAddress2()));
                                                            upcomingRidesBean.setStartGeopoint(object.getParseGeoPoint("geopoint"));
                                                            ParseQuery.getQuery(Address.class).getInBackground(currentRideShareRequest.getAddressTo(), new GetCallback<Address>() {
                                                                @Override
                                                                public void done(Address object, ParseException e) {
                                                                    if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                                    upcomingRidesBean.setAddressTo(
                                                                            UIUtils.getAddressComplete(object.getAddress1(), object.getAddress2()));
                                                                    upcomingRidesBean.setEndGeopoint(object.getParseGeoPoint("geopoint"));
                                                                    ParseQuery.getQuery(Car.class).getInBackground(currentRideShareRequest.getString("car"), new GetCallback<Car>() {
                                                                        @Override
                                                                        public void done(Car object, ParseException e) {
                                                                            if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                                            // Here the car id comes from the fetched Car,
                                                                            // overwriting the id copied from the request.
                                                                            upcomingRidesBean.setCarObjectId(object.getObjectId());
                                                                            upcomingRidesBean.setCarColor(object.getColor());
                                                                            upcomingRidesBean.setCarNumberPlate(object.getNumberPlate());
                                                                            upcomingRidesBean.setCarMake(object.getMake());
                                                                            // The driver is fetched a second time only for the
                                                                            // verification message, the same last step as in the
                                                                            // cached branch.
                                                                            ParseUser.getQuery().getInBackground(currentRideShareRequest.getDriverId(), new GetCallback<ParseUser>() {
                                                                                @Override
                                                                                public void done(ParseUser object, ParseException e) {
                                                                                    if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                                                    upcomingRidesBean.setVerificationMessage(UIUtils.getUserVerified(object));
                                                                                    upcomingRidesAdapter.addRow(upcomingRidesBean);
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            };
                                        // The shared callback is built first, so both cases run
                                        // the same details chain.
                                        if (pf != null) {
                                            pf.getDataInBackground(pictureThenDetails);
                                        } else {
                                            pictureThenDetails.done(null, null);
                                        }
                                    }
                                });
                            }
                        }

                        // Driver rides are start Address objects whose driver is this user, with a
                        // departure time and a car set, not canceled, and departing no earlier
                        // than one day ago. getDate(-1, 0) is now minus one day, so a drive that
                        // left 20 hours ago still shows.
                        ParseQuery.getQuery(Address.class)
                                .whereEqualTo("driver", parseUser.getObjectId())
                                .whereNotEqualTo("departuretime", null)
                                .whereNotEqualTo("car", null)
                                .whereNotEqualTo("canceled", Boolean.TRUE)
                                .whereGreaterThanOrEqualTo("departuretime", getDate(-1, 0).getTime())
                                .addAscendingOrder("departuretime")
                                .findInBackground(new FindCallback<Address>() {
                                    @Override
                                    public void done(List<Address> objects, ParseException e) {
                                        try {
                                            // createDrives returns at once on a null or empty
                                            // list, so a failed query adds no driver rows.
                                            createDrives(objects);
                                        } catch (ParseException pex) {
                                            Log.e(TAG, e.getLocalizedMessage(), e);
                                        }
                                    }
                                });
                    }

                });


    }


    /**
     * Turns each start Address into a row. It fetches the destination address, then the driver
     * user and picture, then the passengers relation, then the car, and adds the row only after
     * the car lookup succeeds.
     */
    private void createDrives(List<Address> driver_rides) throws ParseException {
        if (driver_rides == null || driver_rides.isEmpty())
            return;

        for (int i = 0; i < driver_rides.size(); i++) {
            final UpcomingRidesBean upcomingRidesBean = new UpcomingRidesBean();
            final Address startAddress = driver_rides.get(i);
            upcomingRidesBean.setStartGeopoint(startAddress.getParseGeoPoint("geopoint"));
            // A start whose canceled flag is true, or that has no car id, is skipped and gets no
            // row.
            if ((!startAddress.has("canceled") || !startAddress.getBoolean("canceled")) && !StringUtil.isEmpty(startAddress.getString("car"))) {
                upcomingRidesBean.setDriverId(startAddress.getDriver());
                upcomingRidesBean.setAddressFromId(startAddress.getObjectId());
                // The destination is kept as an object id string on the start address and is
                // fetched below.
                upcomingRidesBean.setAddressToId(startAddress.getString("destination"));
                if (startAddress.getBoolean("canceled")) upcomingRidesBean.setRideStatus(RideSearchRequestRow.RIDE_SHARE_CANCELED);
                final Date rideDate = startAddress.getDate("departuretime");
                upcomingRidesBean.setRideDate(rideDate);
                upcomingRidesBean.setAddressFrom(UIUtils.getAddressComplete(startAddress.getAddress1(), startAddress.getAddress2()));
                ParseQuery.getQuery(Address.class).getInBackground(startAddress.getString("destination"), new GetCallback<Address>() {
                    @Override
                    public void done(Address object, ParseException e) {
                        if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }

                        upcomingRidesBean.setEndGeopoint(object.getParseGeoPoint("geopoint"));
                        upcomingRidesBean.setAddressTo(UIUtils.getAddressComplete(object.getAddress1(), object.getAddress2()));
                        // The driver user supplies the name and, when the picture is not cached,
                        // the profile_pic file.
                        ParseUser.getQuery().getInBackground(startAddress.getDriver(), new GetCallback<ParseUser>() {
                            @Override
                            public void done(final ParseUser object, ParseException e) {
                                if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }


                                // The picture is loaded only when the cache lacks this driver; the
                                // rest of the chain goes on without waiting for it.
                                if (!mMemoryCache.get().contains(startAddress.getDriver())) {
                                    ParseFile pf = object.getParseFile("profile_pic");
                                    if (pf != null) {
                                        pf.getDataInBackground(new GetDataCallback() {
                                            @Override
                                            public void done(byte[] bytes, ParseException e) {
                                                // into(150, 150) with a listener starts the load
                                                // without a view, and the bitmap is taken in
                                                // onResourceReady.
                                                Glide.with(UpcomingRides.this)
                                                        .load(bytes)
                                                        .asBitmap()
                                                        .listener(new RequestListener<byte[], Bitmap>() {
                                                            @Override
                                                            public boolean onException(Exception e, byte[] model, Target<Bitmap> target, boolean isFirstResource) {
                                                                // Returning false leaves Glide's default handling of
                                                                // the failure in place.
                                                                return false;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(Bitmap resource, byte[] model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                                upcomingRidesBean.setProfileImage(resource);
                                                                mMemoryCache.get().put(startAddress.getDriver(), resource);
                                                                // Returning false lets Glide go on with its normal
                                                                // delivery to the target after the bitmap is stored.
                                                                return false;
                                                            }
                                                        }).into(150, 150);
                                            }
                                        });
                                    }
                                } else {
                                    upcomingRidesBean.setProfileImage(mMemoryCache.get().get(startAddress.getDriver()));
                                }
                                upcomingRidesBean.setDriverName(object.getString("name"));
                                // Passengers are stored as a relation on the start address, so
                                // they need their own query.
                                ParseRelation<ParseObject> parseRelation = startAddress.getRelation("passengers");
                                ParseQuery<ParseObject> query = parseRelation.getQuery();
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> users, ParseException e) {
                                        // The relation query's error is not checked. With no users
                                        // returned, the row keeps no passenger list and the chain
                                        // still goes on to the car.
                                        if (users != null && !users.isEmpty()) {
                                            ArrayList<ParseUser> passengers = new ArrayList<ParseUser>();
                                            for (int i = 0; i < users.size(); i++) {
                                                // The cast requires every related object to be a
                                                // ParseUser.
                                                passengers.add((ParseUser) users.get(i));
                                            }
                                            upcomingRidesBean.setPassengers(passengers);
                                        }

                                        ParseQuery.getQuery(Car.class).getInBackground(startAddress.getString("car"), new GetCallback<Car>() {
                                            @Override
                                            public void done(Car car, ParseException e) {
                                                if (e != null) { Log.e(TAG, e.getLocalizedMessage(), e); return; }
                                                upcomingRidesBean.setCarObjectId(car.getObjectId());
                                                upcomingRidesBean.setCarMake(car.getMake());
                                                upcomingRidesBean.setCarNumberPlate(car.getNumberPlate());
                                                upcomingRidesBean.setCarColor(car.getColor());
                                                // This is the only place a driver row is added, so
                                                // it appears only when every earlier lookup in its
                                                // chain succeeded.
                                                upcomingRidesAdapter.addRow(upcomingRidesBean);

                                            }
                                        });

                                    }
                                });
                            }
                        });
                    }
                });

            }

        }
    }

    /**
     * Returns a Calendar set to now, shifted by numdays days and then by minutes minutes; negative
     * values go back. Calendar.add carries across month and year ends, so getDate(-1, 0) on the
     * first of a month gives the last day of the previous month at the same time.
     */
    private Calendar getDate(int numdays, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, numdays);
        cal.add(Calendar.MINUTE, minutes);

        return cal;

    }
}
