/*
 * Binds each upcoming ride to a list row showing its date, time, car, route, suggested
 * contribution, verification text, a profile picture and its passengers, and handles the row's
 * cancel and chat taps. Rows live in a list supplied by the caller, which clear, addRow, addAll
 * and removeRow change before calling notifyDataSetChanged. A cancel tap runs notifyUser, which
 * looks up the matching ride requests in Parse and hands them to a sendPush overload; sendPush
 * builds a Message, pushes it to the other party through PushUtils and saves the new status. The
 * same tap updates the ride's Address record: a driver marks it canceled, and a passenger is
 * removed from its passengers relation. Pictures come first from the shared bitmap cache, keyed by
 * user object id.
 */
package com.lanvovan.rideshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Message;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.bean.UpcomingRidesBean;
import com.lanvovan.rideshare.common.activity.chat.ChatActivity;
import com.lanvovan.rideshare.util.ConvertUtil;
import com.lanvovan.rideshare.util.GeoUtils;
import com.lanvovan.rideshare.util.ImageUtil;
import com.lanvovan.rideshare.util.PushUtils;
import com.lanvovan.rideshare.util.RoundedCornersDrawable;
import com.lanvovan.rideshare.util.StringUtil;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class UpcomingRidesAdapter extends BaseAdapter {

    /**
     * User logged in when the adapter was built; isDriver and both sendPush overloads compare the
     * ride's driver id against its object id.
     */
    private final ParseUser parseUser;
    Context context;

    private static final String TAG = "RideSearchResult";
    /**
     * These format the ride date as weekday, month and day of month, and as hour, minute and AM or
     * PM, in the default locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d");
    private static final SimpleDateFormat stf = new SimpleDateFormat("h:mm a");
    /**
     * Static, so every adapter instance shares it, and each constructor call replaces it with an
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    private static final String rupee = StringUtil.getRupeeSymbol();
    /**
     * Static scratch holder shared by all instances; each getView call sets it from a new holder
     * or from the recycled view's tag before reading it.
     */
    private static UpcomingRidesHolder rowHolder = null;
    /**
     * Bitmaps keyed by Parse user object id; getView dereferences it on each binding, and this
     * class only reads from it.
     */
    private WeakReference<LruCache<String, Bitmap>> cache;

    private List<UpcomingRidesBean> rideSearchRequestRows = new ArrayList<>();

    /**
     * The caller's list object itself is kept, so the row methods below change that same list.
     */
    public UpcomingRidesAdapter(Activity resultsActivity, List<UpcomingRidesBean> rideSearchRequestRows, WeakReference<LruCache<String, Bitmap>> cache) {
        this.parseUser = ParseUser.getCurrentUser();
        context = resultsActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rideSearchRequestRows = rideSearchRequestRows;
        this.cache = cache;
    }

    /**
     * Because the list is shared, this also empties the caller's list.
     */
    public void clear() {
        rideSearchRequestRows.clear();
        notifyDataSetChanged();
    }

    public void addRow(UpcomingRidesBean row) {
        rideSearchRequestRows.add(row);
        notifyDataSetChanged();
    }

    public void addAll(List<UpcomingRidesBean> rows) {
        rideSearchRequestRows.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * A position outside 0 to size minus one changes nothing and sends no notification.
     */
    public void removeRow(int position) {
        if (position >= 0 && position < rideSearchRequestRows.size()) {
            rideSearchRequestRows.remove(position);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return rideSearchRequestRows.size();
    }

    @Override
    public Object getItem(int position) {
        return rideSearchRequestRows.get(position);
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final UpcomingRidesBean upcomingRidesBean = rideSearchRequestRows.get(position);

        if (view == null) {
            rowHolder = new UpcomingRidesHolder();
            view = inflater.inflate(R.layout.upcoming_rides_results_row, null);
            rowHolder.imageView = (ImageView) view.findViewById(R.id.profilePicturePreview);
            rowHolder.driverName = (TextView) view.findViewById(R.id.driver_name);
            rowHolder.start_date_time = (TextView) view.findViewById(R.id.start_date_time);
            rowHolder.start_time = (TextView) view.findViewById(R.id.start_time);
            rowHolder.number_plate = (TextView) view.findViewById(R.id.number_plate);
            rowHolder.car_make = (TextView) view.findViewById(R.id.car_make);
            rowHolder.color = (TextView) view.findViewById(R.id.color);
            rowHolder.startAddress = (TextView) view.findViewById(R.id.start_address);
            rowHolder.endAddress = (TextView) view.findViewById(R.id.end_address);
            rowHolder.status_cancelled = (Button) view.findViewById(R.id.status_canceled);
            rowHolder.request_chat = (Button) view.findViewById(R.id.request_chat);
            rowHolder.sugstd_contr_val = (TextView) view.findViewById(R.id.sugstd_contr_txt);
            rowHolder.upcoming_rides_passengers = (LinearLayout) view.findViewById(R.id.upcoming_rides_passengers);
            rowHolder.ur_verified = (TextView) view.findViewById(R.id.ur_verified);
            view.setTag(rowHolder);
        } else {
            rowHolder = (UpcomingRidesHolder) view.getTag();
        }

        // Passenger sub-rows are rebuilt on every binding; without this, a recycled row would keep
        // the passengers of the ride it showed before. A ride with no passengers leaves the
        // container empty.
        rowHolder.upcoming_rides_passengers.removeAllViews();
        if (upcomingRidesBean.getPassengers() != null && upcomingRidesBean.getPassengers().size() > 0) {
            final List<ParseUser> passengers = upcomingRidesBean.getPassengers();

            int index = 0;
            for (final ParseUser aPassenger : passengers) {
                final View passengerView = inflater.inflate(R.layout.upcoming_rides_passenger_row, null);
                final ImageView profilePicPreviewPassenger = (ImageView) passengerView.findViewById(R.id.profilePicturePreviewPassenger);
                final TextView details = (TextView) passengerView.findViewById(R.id.passenger_name);

                // A cached picture is wrapped in a rounded drawable. Otherwise the profile_pic
                // file is loaded by URL at 32 by 32, and a passenger without that file gets no
                // picture.
                if (cache.get().contains(aPassenger.getObjectId())) {
                    final RoundedCornersDrawable drawable = new RoundedCornersDrawable(context.getResources(), cache.get().get(aPassenger.getObjectId()));
                    profilePicPreviewPassenger.setImageDrawable(drawable);
                } else {
                    final ParseFile pf = aPassenger.getParseFile("profile_pic");
                    if (pf != null) {
                        ImageUtil.loadImage(Uri.parse(pf.getUrl()), 32, 32, context, profilePicPreviewPassenger, false);
                    }
                }

                details.setText(aPassenger.getString("name"));
                // index counts up from 0, so sub-rows appear in the order of the passenger list.
                rowHolder.upcoming_rides_passengers.addView(passengerView, index++);
            }
        }

        // hide the chat button
        if (StringUtil.isEmpty(upcomingRidesBean.getPassengerId())) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            rowHolder.request_chat.setVisibility(View.INVISIBLE);
        } else {
            rowHolder.request_chat.setVisibility(View.VISIBLE);
        }

        // set suggested price
        rowHolder.sugstd_contr_val.setText(GeoUtils.getSuggestedPrice(upcomingRidesBean.getStartGeopoint(), upcomingRidesBean.getEndGeopoint(), 2.0) + " " + rupee);
        rowHolder.ur_verified.setText(upcomingRidesBean.getVerificationMessage());

        // The listener is replaced on every binding, so it captures this position and this ride
        // bean rather than those of the row the view showed before.
        rowHolder.status_cancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // A canceled ride is not canceled again; a second tap only shows a toast.
                    if (upcomingRidesBean.getRideStatus() != RideSearchRequestRow.RIDE_SHARE_CANCELED) {
                        // notifyUser runs before the status changes. If it throws, the status
                        // update, the row removal and the Address update are skipped, and the
                        // catch blocks below show an error toast.
                        notifyUser(upcomingRidesBean, RideSearchRequestRow.RIDE_SHARE_CANCELED);
                        upcomingRidesBean.setRideStatus(RideSearchRequestRow.RIDE_SHARE_CANCELED);
                        // remove it from view
                        removeRow(position);

                        final ParseQuery<Address> query = ParseQuery.getQuery(Address.class);
                        // The ride's Address is looked up by the from-address id. A failed lookup
                        // only shows a toast, and the request updates and pushes already started
                        // by notifyUser are left as they are.
                        query.getInBackground(upcomingRidesBean.getAddressFromId(), new GetCallback<Address>() {
                            @Override
                            public void done(final Address address, final ParseException e) {
                                if (e != null) {
                                    Toast.makeText(context, "Failed to cancel the ride. Please try again", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // A driver's cancel marks the whole Address canceled. Once that
                                // save returns, and whether or not it failed, the linked request
                                // row's status is set to canceled if the bean has a request id.
                                if (isDriver(upcomingRidesBean)) {
                                    if (address != null) {
                                        address.put("canceled", true);
                                        address.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(final ParseException e) {
                                                if (!StringUtil.isEmpty(upcomingRidesBean.getRequestId())) {
                                                    final ParseQuery<RideSearchRequestRow> query = ParseQuery.getQuery(RideSearchRequestRow.class);
                                                    query.getInBackground(upcomingRidesBean.getRequestId(), new GetCallback<RideSearchRequestRow>() {
                                                        @Override
                                                        public void done(final RideSearchRequestRow rrRow, final ParseException e) {
                                                            if (rrRow != null) {
                                                                rrRow.put("status", RideSearchRequestRow.RIDE_SHARE_CANCELED);
                                                                rrRow.saveInBackground();
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // A passenger's cancel only removes the current user from the
                                    // Address passengers relation.
                                    address.getRelation("passengers").remove(ParseUser.getCurrentUser());
                                    address.saveInBackground();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, "This ride has been already canceled", Toast.LENGTH_LONG).show();
                    }
                } catch (final ParseException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    Toast.makeText(context, "Failed to notify user due to internal error", Toast.LENGTH_LONG).show();
                } catch (final JSONException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    Toast.makeText(context, "Failed to notify user due to internal error", Toast.LENGTH_LONG).show();
                }
            }
        });

        rowHolder.startAddress.setText(upcomingRidesBean.getAddressFrom());
        rowHolder.endAddress.setText(upcomingRidesBean.getAddressTo());

        rowHolder.status_cancelled.setEnabled(upcomingRidesBean.getRideStatus() != RideSearchRequestRow.RIDE_SHARE_CANCELED);

        rowHolder.driverName.setText(upcomingRidesBean.getDriverName());

        // Chooses whose picture to show: the party that was not the last one notified (see
        // getProfileId).
        final String parseProfileImageObjectId = getProfileId(upcomingRidesBean.getNotificationTo(), upcomingRidesBean.getDriverId(), upcomingRidesBean.getPassengerId());
        final LruCache<String, Bitmap> theCache = cache.get();

        // Lookup order is the shared cache by object id, then the bitmap already held by the bean;
        // if neither exists, the image is hidden.
        if (!StringUtil.isEmpty(parseProfileImageObjectId)) {
            rowHolder.imageView.setVisibility(View.VISIBLE);
            if (theCache.contains(parseProfileImageObjectId)) {
                final RoundedCornersDrawable drawable = new RoundedCornersDrawable(context.getResources(), theCache.get(parseProfileImageObjectId));
                rowHolder.imageView.setImageDrawable(drawable);
            } else {
                final Bitmap profileImage = upcomingRidesBean.getProfileImage();
                if (profileImage != null) {
                    final RoundedCornersDrawable drawable = new RoundedCornersDrawable(context.getResources(), profileImage);
                    rowHolder.imageView.setImageDrawable(drawable);
                } else {
                    rowHolder.imageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        rowHolder.request_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chat = new Intent(context, ChatActivity.class);
                // The chat opens only when the row has a passenger, with the driver and the
                // passenger as participants.
                if (!StringUtil.isEmpty(upcomingRidesBean.getPassengerId())) {
                    final ArrayList<String> participants = new ArrayList<>();
                    // The participants extra lists the driver id first and the passenger id
                    // second.
                    participants.add(upcomingRidesBean.getDriverId());
                    participants.add(upcomingRidesBean.getPassengerId());
                    chat.putStringArrayListExtra("participants", participants);
                    context.startActivity(chat);
                }
            }
        });


        // Both labels come from the same ride date, split into a date part and a time part.
        rowHolder.start_date_time.setText(sdf.format(upcomingRidesBean.getRideDate()));
        rowHolder.start_time.setText(stf.format(upcomingRidesBean.getRideDate()));

        rowHolder.number_plate.setText(upcomingRidesBean.getCarNumberPlate());
        rowHolder.car_make.setText(upcomingRidesBean.getCarMake());
        rowHolder.color.setText(upcomingRidesBean.getCarColor());

        return view;

    }

    /**
     * True when the ride's driver id equals the object id of the user captured at construction.
     */
    private final boolean isDriver(final UpcomingRidesBean bean) {
        return bean.getDriverId().equals(parseUser.getObjectId());
    }

    /**
     * Starts the server updates and pushes for a status change. A driver's cancel finds every
     * request row with the same driver, car, date and addresses, so each passenger booked on that
     * ride gets a push. A passenger's cancel works on the single request named by the bean, and an
     * accept sends one push built from the bean. Any other status does nothing, and because the
     * queries run in the background, the caller returns before any push is sent.
     */
    private void notifyUser(UpcomingRidesBean upcomingRidesRow, int status) throws ParseException, JSONException {
        boolean isDriver = isDriver(upcomingRidesRow);

        //Send notification to all the passengers only if A driver has canceled the ride
        if (isDriver && status == RideSearchRequestRow.RIDE_SHARE_CANCELED) {
            final ParseQuery<RideSearchRequestRow> query = ParseQuery.getQuery(RideSearchRequestRow.class);
            query.whereEqualTo("driverId", upcomingRidesRow.getDriverId())
                    .whereEqualTo("car", upcomingRidesRow.getCarObjectId())
                    .whereEqualTo("rideDate", upcomingRidesRow.getRideDate())
                    .whereEqualTo("addressFrom", upcomingRidesRow.getAddressFromId())
                    .whereEqualTo("addressTo", upcomingRidesRow.getAddressToId())
                    .findInBackground(new FindCallback<RideSearchRequestRow>() {

                        @Override
                        public void done(final List<RideSearchRequestRow> rrRows, final ParseException e) {
                            // Each row is handled on its own, so a failed push for one passenger
                            // is logged and the loop moves on; an empty or failed query sends no
                            // push.
                            if (rrRows != null && rrRows.size() > 0) {
                                for (final RideSearchRequestRow aRow : rrRows) {
                                    try {
                                        aRow.setStatus(RideSearchRequestRow.RIDE_SHARE_CANCELED);
                                        sendPush(aRow, RideSearchRequestRow.RIDE_SHARE_CANCELED);
                                    } catch (final ParseException e1) {
                                        Log.e(TAG, e1.getLocalizedMessage(), e1);
                                    } catch (final JSONException e1) {
                                        Log.e(TAG, e1.getLocalizedMessage(), e1);
                                    }
                                }
                            }
                            // This toast is shown whatever the query returned, including no rows
                            // or an error.
                            Toast.makeText(context, "Ride canceled", Toast.LENGTH_LONG).show();
                        }
                    });

            //Send notification to driver when a passenger has canceled the ride
        } else {
            if (status == RideSearchRequestRow.RIDE_SHARE_CANCELED && !StringUtil.isEmpty(upcomingRidesRow.getRequestId())) {
                final ParseQuery<RideSearchRequestRow> query = ParseQuery.getQuery(RideSearchRequestRow.class);
                query.getInBackground(upcomingRidesRow.getRequestId(), new GetCallback<RideSearchRequestRow>() {
                    @Override
                    public void done(final RideSearchRequestRow aRow, final ParseException e) {
                        if (aRow != null) {
                            try {
                                // The request's status is set before the Address clean-up and the
                                // push; sendPush then saves it with saveEventually.
                                aRow.setStatus(RideSearchRequestRow.RIDE_SHARE_CANCELED);
                                // remove from address
                                ParseQuery<Address> query = ParseQuery.getQuery(Address.class);
                                // These fetches run in the background, so sendPush below is called
                                // without waiting for them. When both return, the passenger user
                                // is removed from the from-address passengers relation and the
                                // change is saved with saveEventually.
                                query.getInBackground(upcomingRidesRow.getAddressFromId(), new GetCallback<Address>() {
                                    @Override
                                    public void done(final Address fromAddress, final ParseException e) {
                                        // remove from relations
                                        ParseQuery<ParseUser> query = ParseUser.getQuery();
                                        query.getInBackground(upcomingRidesRow.getPassengerId(), new GetCallback<ParseUser>() {
                                            @Override
                                            public void done(final ParseUser passenger, final ParseException e) {
                                                fromAddress.getRelation("passengers").remove(passenger);
                                                fromAddress.saveEventually();
                                            }
                                        });
                                    }
                                });
                                sendPush(aRow, RideSearchRequestRow.RIDE_SHARE_CANCELED);
                            } catch (final ParseException e1) {
                                Log.e(TAG, e1.getLocalizedMessage(), e1);
                            } catch (final JSONException e1) {
                                Log.e(TAG, e1.getLocalizedMessage(), e1);
                            }
                        }
                    }
                });
            }
            // An accept sends a push built straight from the bean, with no request lookup.
            if (status == RideSearchRequestRow.RIDE_SHARE_ACCEPTED) {
                sendPush(upcomingRidesRow, RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
            }
        }
    }

    /**
     * Builds and sends the notification for one request row and always saves that row's status.
     * The driver and passenger users are fetched with blocking ParseQuery.get calls, which throw
     * ParseException when a user is not found. Example: the driver cancels, so isDriver is true,
     * the subject is Ride Canceled, the text names the driver, and the push goes to the passenger
     * id, which is also stored as notificationTo.
     */
    private void sendPush(RideSearchRequestRow rideSearchRequestRow, int status) throws ParseException, JSONException {
        final ParseUser driver = ParseUser.getQuery().get(rideSearchRequestRow.getDriverId());
        final ParseUser passenger = ParseUser.getQuery().get(rideSearchRequestRow.getPassengerId());
        final boolean isDriver = rideSearchRequestRow.getDriverId().equals(parseUser.getObjectId());

        final Message message = new Message();
        message.setFrom((String) driver.get("name"));
        message.setTo((String) passenger.get("name"));

        // Only a driver's accept or a cancel by either party produces a subject; any other case
        // leaves the subject empty, and no push is sent.
        if (status == RideSearchRequestRow.RIDE_SHARE_ACCEPTED && isDriver) {
            // accept ride
            message.setSubject("Ride Accepted");
            message.setMessage(driver.get("name") + " has accepted the ride");
        } else if (status == RideSearchRequestRow.RIDE_SHARE_CANCELED) {
            // cancel ride
            message.setSubject("Ride Canceled");
            if (isDriver) {
                message.setMessage(driver.get("name") + " has canceled the ride");
            } else {
                message.setMessage(passenger.get("name") + " has canceled the ride");
            }
        }

        message.setStatus(status);

        // The push goes to the other party: the passenger when the current user is the driver,
        // otherwise the driver.
        if (!StringUtil.isEmpty(message.getSubject())) {
            if (isDriver) {
                PushUtils.push(message, rideSearchRequestRow.getPassengerId(), context);
                rideSearchRequestRow.setNotificationTo(rideSearchRequestRow.getPassengerId());
            } else {
                PushUtils.push(message, rideSearchRequestRow.getDriverId(), context);
                rideSearchRequestRow.setNotificationTo(rideSearchRequestRow.getDriverId());
            }
            Toast.makeText(context, message.getMessage(), Toast.LENGTH_LONG).show();
        }
        // whatever the case set status which is final status
        rideSearchRequestRow.setStatus(status);
        // saveEventually queues the save, so it still completes if the device is offline now.
        rideSearchRequestRow.saveEventually();
    }

    /**
     * Uses the same message rules as the overload above. The difference is that the status is
     * stored on the bean and saved, as a request row built by ConvertUtil, only when a push was
     * sent; with no subject, nothing is saved.
     */
    private void sendPush(UpcomingRidesBean upcomingRidesBean, int status) throws ParseException, JSONException {
        final ParseUser driver = ParseUser.getQuery().get(upcomingRidesBean.getDriverId());
        final ParseUser passenger = ParseUser.getQuery().get(upcomingRidesBean.getPassengerId());
        final boolean isDriver = upcomingRidesBean.getDriverId().equals(parseUser.getObjectId());

        final Message message = new Message();
        message.setFrom((String) driver.get("name"));
        message.setTo((String) passenger.get("name"));

        if (status == RideSearchRequestRow.RIDE_SHARE_ACCEPTED && isDriver) {
            // accept ride
            message.setSubject("Ride Accepted");
            message.setMessage(driver.get("name") + " has accepted the ride");
        } else if (status == RideSearchRequestRow.RIDE_SHARE_CANCELED) {
            // cancel ride
            message.setSubject("Ride Canceled");
            if (isDriver) {
                message.setMessage(driver.get("name") + " has canceled the ride");
            } else {
                message.setMessage(passenger.get("name") + " has canceled the ride");
            }
        }

        message.setStatus(status);

        if (!StringUtil.isEmpty(message.getSubject())) {
            if (isDriver) {
                PushUtils.push(message, upcomingRidesBean.getPassengerId(), context);
                upcomingRidesBean.setNotificationTo(upcomingRidesBean.getPassengerId());
            } else {
                PushUtils.push(message, upcomingRidesBean.getDriverId(), context);
                upcomingRidesBean.setNotificationTo(upcomingRidesBean.getDriverId());
            }
            upcomingRidesBean.setRideStatus(status);
            final RideSearchRequestRow theRow = ConvertUtil.convert(upcomingRidesBean);
            theRow.saveInBackground();

            Toast.makeText(context, message.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns the id of the party that was not the last to receive a notification. With no
     * notificationTo, the driver id is returned, or the passenger id if there is no driver id.
     * Otherwise the set detects a match: with notificationTo d1, driverId d1 and passengerId p1,
     * add returns false and p1 is returned; with notificationTo p1, add succeeds and d1 is
     * returned.
     */
    private String getProfileId(final String notificationTo, String driverId, String passengerId) {
        if (StringUtil.isEmpty(notificationTo)) {
            if (StringUtil.isEmpty(driverId)) {
                return passengerId;
            }
            return driverId;
        } else {
            final Set<String> ids = new HashSet<>();
            ids.add(notificationTo);

            if (!ids.add(driverId)) {
                return passengerId;
            }
            return driverId;
        }
    }
}
