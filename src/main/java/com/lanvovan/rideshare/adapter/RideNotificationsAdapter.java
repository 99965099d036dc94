/*
 * Binds ride requests to notification rows, showing the other party's name and picture, both
 * addresses, date, time and status, and, for the driver, wiring the accept and cancel buttons to
 * server updates. getView starts an asynchronous Parse lookup of the other user, then chains the
 * from-address and to-address lookups inside each other's callbacks, so a row fills in over
 * several steps. Those display callbacks drop their results once the holder shows another request.
 * Pictures go through an application-wide LRU cache keyed by user objectId. Accepting or
 * cancelling can change the car's free seats, the address's passengers relation and the request's
 * status, then pushes a message to the passenger.
 */
package com.lanvovan.rideshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.RideShare;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.bean.Message;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.util.DateUtil;
import com.lanvovan.rideshare.util.PushUtils;
import com.lanvovan.rideshare.util.RoundedCornersDrawable;
import com.lanvovan.rideshare.util.SimpleImageDataCallback;
import com.lanvovan.rideshare.util.UIUtils;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RideNotificationsAdapter extends BaseAdapter {

	private static final String TAG = "RideNotifications";
	private final Context context;
	/**
	 * Static, so every adapter instance shares it, and each constructor overwrites it with an
	 * inflater from its own context.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Taken from the application object, so any other code reading mMemoryCache sees the same
	 * bitmaps; keys are user objectIds.
	 */
	private LruCache<String, Bitmap> theCache;

	/**
	 * The constructor replaces this with the caller's list itself, so clear and addAll also change
	 * the caller's list.
	 */
	private List<RideSearchRequestRow> rideSearchRequestRows = new ArrayList<RideSearchRequestRow>();

	public RideNotificationsAdapter(Activity resultsActivity,
			List<RideSearchRequestRow> rideSearchRequestRows) {
		this.context = resultsActivity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rideSearchRequestRows = rideSearchRequestRows;
		// The application object must be a RideShare, or this cast throws ClassCastException.
		this.theCache = ((RideShare) this.context.getApplicationContext()).mMemoryCache;
	}

	public void clear() {
		rideSearchRequestRows.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<RideSearchRequestRow> newRows) {
		rideSearchRequestRows.addAll(newRows);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rideSearchRequestRows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing past the end: with 3 rows, position 3 gives 2 < 3 and
		// so null. A negative position still reaches List.get and throws.
		return rideSearchRequestRows.size() - 1 < position ? null
				: rideSearchRequestRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final RideSearchRequestRow result = rideSearchRequestRows.get(position);

		final String driverId = result.getDriverId();
		final String passengerId = result.getPassengerId();

		// Requires a logged-in user, since getCurrentUser returns null otherwise and this line
		// would throw. Only the request's driver gets the branch that wires the buttons.
		final boolean isDriver = ParseUser.getCurrentUser().getObjectId()
				.equals(driverId);
		
		final int status = result.getStatus();
		
		// Worked out once per bind and captured by the callbacks below, so they show the status
		// the row had when it was bound.
		final String statusValue = getStatusValue(status);
		final RideNotificationsHolder rowHolder;
		// A new row inflates the layout and keeps its views in a holder stored as the view's tag;
		// a recycled row reuses that holder.
		if (convertView == null) {
			rowHolder = new RideNotificationsHolder();
			convertView = inflater.inflate(R.layout.notification_results_row,
					null);

			rowHolder.profilePicturePreview = (ImageView) convertView
					.findViewById(R.id.not_profilePicturePreview);
			rowHolder.notifier_name = (TextView) convertView
					.findViewById(R.id.not_notifier_name);
			rowHolder.start_address = (TextView) convertView
					.findViewById(R.id.not_start_address);
			rowHolder.end_address = (TextView) convertView
					.findViewById(R.id.not_end_address);
			rowHolder.start_date_time = (TextView) convertView
					.findViewById(R.id.not_start_date_time);
			rowHolder.ride_date = (TextView) convertView
					.findViewById(R.id.not_ride_date);
			rowHolder.status_accepted = (RadioButton) convertView
					.findViewById(R.id.status_accepted);
			rowHolder.status_pending = (RadioButton) convertView
					.findViewById(R.id.status_pending);
			rowHolder.status_canceled = (RadioButton) convertView
					.findViewById(R.id.status_canceled);
			rowHolder.ride_request_status = (TextView) convertView
					.findViewById(R.id.ride_request_status);
			convertView.setTag(rowHolder);

		} else {
			rowHolder = (RideNotificationsHolder) convertView.getTag();
		}
		// The pending button is never shown, but its checked state is still set below.
		rowHolder.status_pending.setVisibility(View.INVISIBLE);
		// A recycled view may still hold another row's handlers and hidden or disabled buttons.
		rowHolder.request = result;
		rowHolder.status_canceled.setOnCheckedChangeListener(null);
		rowHolder.status_accepted.setOnCheckedChangeListener(null);
		rowHolder.status_accepted.setVisibility(View.VISIBLE);
		rowHolder.status_canceled.setVisibility(View.VISIBLE);
		rowHolder.status_accepted.setEnabled(true);
		rowHolder.status_canceled.setEnabled(true);

		rowHolder.ride_date.setText(DateUtil
				.formattedDateDisplayString(result.getRideDate()));

		// These checks run after the listeners were cleared above, so checking a recycled row's
		// button cannot fire an accept or cancel for another request.
		rowHolder.status_canceled.setChecked(status == RideSearchRequestRow.RIDE_SHARE_CANCELED);
		rowHolder.status_accepted.setChecked(status == RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
		rowHolder.status_pending.setChecked(status == RideSearchRequestRow.RIDE_SHARE_REQUESTED);

		rowHolder.start_date_time.setText(DateUtil
				.formattedTimeDisplayString(result.getRideDate()));

		if (isDriver) {

			final RideNotificationsHolder holder = rowHolder;
			// The driver sees the passenger, so this fetches the passenger's user record; the
			// addresses and button wiring wait until it returns.
			ParseUser.getQuery().getInBackground(passengerId,
					new GetCallback<ParseUser>() {
						@Override
						public void done(ParseUser object, ParseException e) {
							// On a failed lookup the whole chain stops here, so for this bind the
							// buttons keep no listeners and the address fields are not updated.
							if (e != null || holder.request != result) return;

							holder.notifier_name.setText(object.getString("name"));
							
							String objectId = object.getObjectId();
							// A cached bitmap is used directly. Otherwise the stored profile_pic
							// is downloaded, with SimpleImageDataCallback given the cache and the
							// objectId.
							if (theCache.contains(objectId)) {
								RoundedCornersDrawable drawable = new RoundedCornersDrawable(
										context.getResources(), theCache.get(objectId));
								holder.profilePicturePreview.setImageDrawable(drawable);
							} else {
								ParseFile pf = (ParseFile)object.get("profile_pic");
								if (pf != null) {
									pf.getDataInBackground(new SimpleImageDataCallback(
											context, holder.profilePicturePreview, theCache, objectId));
								}
							}

							final String addressFromObjectId = result
									.getAddressFrom();
							final String toAddressObjectId = result
									.getAddressTo();
							
							ParseQuery.getQuery(Address.class).getInBackground(
									addressFromObjectId,
									new GetCallback<Address>() {
										@Override
										public void done(Address fromAdress,
												ParseException e) {
											if (e != null || holder.request != result) return;
											holder.start_address
													.setText(UIUtils.getAddressComplete(fromAdress.getAddress1(),
															fromAdress.getAddress2()));
											
											ParseQuery.getQuery(Address.class).getInBackground(
													toAddressObjectId,
													new GetCallback<Address>() {
														@Override
														public void done(Address toAddress,
																ParseException e) {
															if (e != null || holder.request != result) return;
															holder.end_address
															.setText(UIUtils.getAddressComplete(toAddress.getAddress1(), 
																	toAddress.getAddress2()));
															
															// Status text and listeners are set only after both
															// addresses load, so until then tapping the buttons
															// does nothing.
															holder.ride_request_status.setText(statusValue);
															
															// Hides both buttons, so this row offers no further
															// action on a cancelled request.
															if (status == RideSearchRequestRow.RIDE_SHARE_CANCELED) {
																holder.status_accepted.setVisibility(View.INVISIBLE);
																holder.status_canceled.setVisibility(View.INVISIBLE);
															}
															
															holder.status_canceled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
																
																@Override
																public void onCheckedChanged(CompoundButton buttonView,
																		boolean isChecked) {
																	// Only the change to checked acts; unchecking is
																	// ignored.
																	if (isChecked) {
																		
																		final Message message = new Message();
																		message.setFrom(driverId);
																		message.setTo(passengerId);
																		message.setSubject("Ride Cancelled");
																		message.setStatus(RideSearchRequestRow.RIDE_SHARE_CANCELED);
																		message.setMessage("The Ride by " + ParseUser.getCurrentUser().get("name")
																				+ " has been cancelled");
																		
																		// Must be read before setStatus below overwrites it.
																		final boolean wasAccepted = result.getStatus() == RideSearchRequestRow.RIDE_SHARE_ACCEPTED;
																		result.setNotificationTo(passengerId);
																		result.setStatus(RideSearchRequestRow.RIDE_SHARE_CANCELED);
																		
																		// The push is sent from inside the car lookup, so it
																		// goes out only after that query returns. A request that
																		// was accepted gives its seat back.
																		ParseQuery.getQuery(Car.class).getInBackground(result.getString("car"), new GetCallback<Car>() {
																			
																			@Override
																			public void done(Car object, ParseException e) {
																				// object is null when the car lookup fails, and then
																				// only the push is sent. For example, a car with 0
																				// available rides goes back to 1, and the passenger
																				// leaves the from-address's passengers relation.
																				if (wasAccepted && object != null) {
																					object.setAvailableRides(object.getAvailableRides() + 1);
																					object.saveInBackground();
																					// A pointer built from the id alone is enough to
																					// edit and save the relation without fetching the
																					// address.
																					Address fromAddress = ParseObject.createWithoutData(Address.class, result.getAddressFrom());
																					fromAddress.getRelation("passengers").remove(ParseObject.createWithoutData(ParseUser.class, passengerId));
																					fromAddress.saveInBackground();
																				}
																				try {
																					PushUtils.push(message, passengerId, context);
																				} catch (JSONException e1) {
																					Log.e(TAG, e1.getLocalizedMessage(), e1);
																				}
																			}
																		});
																		// The request is saved at once, before the car
																		// lookup returns. Disabling both buttons blocks a
																		// second tap on this bind; the next bind enables
																		// them again until the addresses reload and the
																		// cancelled status hides them.
																		result.saveInBackground();
																		holder.status_accepted.setEnabled(false);
																		holder.status_canceled.setEnabled(false);
																	}
																}
															});
															
															holder.status_accepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
																
																@Override
																public void onCheckedChanged(CompoundButton buttonView,
																		boolean isChecked) {
																	if (isChecked) {
																		final Message message = new Message();
																		message.setFrom(driverId);
																		message.setTo(passengerId);
																		message.setSubject("Ride Accepted");
																		message.setStatus(RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
																		message.setMessage(ParseUser.getCurrentUser().getString("name") + " has accepted the ride");
																		
																		// Set only in memory here; it is saved together with
																		// the accepted status at the end of the chain, once
																		// a seat is confirmed.
																		result.setNotificationTo(passengerId);
																		
																		// Looks up the from-address by the raw addressFrom
																		// field, then counts its passengers relation to see
																		// how many seats are taken.
																		ParseQuery.getQuery(Address.class)
																		.getInBackground(result.getString("addressFrom"),
																				new GetCallback<Address>() {
																					
																					@Override
																					public void done(final Address fromAddress,
																							ParseException e) {
																						if (e != null) return;
																						
																						fromAddress
																						.getRelation("passengers")
																						.getQuery()
																						.countInBackground(new CountCallback() {
																							
																							@Override
																							public void done(final int count, ParseException e) {

																								ParseQuery.getQuery(Car.class).getInBackground(result.getString("car"), new GetCallback<Car>() {
																									
																									@Override
																									public void done(Car car, ParseException e) {
																										if (e != null) return;
																										// A seat is free while the passenger count is below
																										// the car's capacity. With capacity 3 and 2
																										// passengers, the request is accepted and available
																										// rides drop by one, for example from 1 to 0. With 3
																										// passengers, the else branch turns it away.
																										if (count < car.getNumberOfPassengers()) {
																											car.setAvailableRides(car.getAvailableRides() - 1);
																											
																											// The passenger's user object is fetched because
																											// adding to the relation needs a ParseUser.
																											ParseUser.getQuery().getInBackground(passengerId, new GetCallback<ParseUser>() {
																												
																												@Override
																												public void done(ParseUser passenger, ParseException e) {
																													if (e != null) return;
																													// The three saves run in the background
																													// independently, and the push goes out without
																													// waiting for any of them.
																													fromAddress.getRelation("passengers").add(passenger);
																													fromAddress.saveInBackground();
																													car.saveInBackground();
																													result.setStatus(RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
																													result.saveInBackground();
																													
																													try {
																														PushUtils.push(message, passengerId, context);
																													} catch (JSONException e1) {
																														Log.e(TAG, e1.getLocalizedMessage(), e1);
																													}
																												}
																											});
																										} else {
																											// A full ride leaves the request and the car
																											// unchanged, and the accept button unchecked.
																											Toast.makeText(context, "This ride is full. Cannot accept more passengers", Toast.LENGTH_LONG).show();
																											// Unchecking runs this listener again with isChecked
																											// false, which it ignores.
																											holder.status_accepted.setChecked(false);
																										}																										
																									}
																								});
																								
																								
																							}
																						});	

																					}
																				});
																	}
																}
															});

														}
													});

										}
									});

						}
					});
		} else  {
			// For a non-driver the status shows straight away instead of waiting on the lookups.
			rowHolder.ride_request_status.setText(statusValue);
			// The request's passenger gets no visible buttons. In this branch the buttons never
			// get listeners either way.
			if (result.getPassengerId().equals(ParseUser.getCurrentUser().getObjectId())) {
				rowHolder.status_accepted.setVisibility(View.INVISIBLE);
				rowHolder.status_canceled.setVisibility(View.INVISIBLE);
			}
			
			final RideNotificationsHolder holder = rowHolder;
			// The same lookup chain as the driver branch, but it fetches the driver's user record
			// and wires no buttons.
			ParseUser.getQuery().getInBackground(driverId,
					new GetCallback<ParseUser>() {
						@Override
						public void done(ParseUser object, ParseException e) {
							if (e != null || holder.request != result) return;

							holder.notifier_name.setText(object.getString("name"));
							
							String objectId = object.getObjectId();
							if (theCache.contains(objectId)) {
								RoundedCornersDrawable drawable = new RoundedCornersDrawable(
										context.getResources(), theCache.get(objectId));
								holder.profilePicturePreview.setImageDrawable(drawable);
							} else {
								ParseFile pf = (ParseFile)object.get("profile_pic");
								if (pf != null) {
									pf.getDataInBackground(new SimpleImageDataCallback(
											context, holder.profilePicturePreview, theCache, objectId));
								}
							}

							final String addressFromObjectId = result
									.getAddressFrom();
							final String toAddressObjectId = result
									.getAddressTo();
							
							ParseQuery.getQuery(Address.class).getInBackground(
									addressFromObjectId,
									new GetCallback<Address>() {
										@Override
										public void done(Address fromAdress,
												ParseException e) {
											if (e != null || holder.request != result) return;
											holder.start_address
													.setText(UIUtils.getAddressComplete(fromAdress.getAddress1(),
															fromAdress.getAddress2()));
											
											ParseQuery.getQuery(Address.class).getInBackground(
													toAddressObjectId,
													new GetCallback<Address>() {
														@Override
														public void done(Address toAddress,
																ParseException e) {
															if (e != null || holder.request != result) return;
															holder.end_address
															.setText(UIUtils.getAddressComplete(toAddress.getAddress1(), 
																	toAddress.getAddress2()));
														}
													});

										}
									});

						}
					});
		} 

		return convertView;
	}

	private String getStatusValue(int status) {
		// Maps the three status codes to string resources, and any other code gives null. For
		// example, RIDE_SHARE_CANCELED gives the ride_canceled string.
		return (status == RideSearchRequestRow.RIDE_SHARE_ACCEPTED) ? context.getResources().getString(R.string.ride_accepted):
			((status == RideSearchRequestRow.RIDE_SHARE_CANCELED) ? context.getResources().getString(R.string.ride_canceled) :
				((status == RideSearchRequestRow.RIDE_SHARE_REQUESTED) ? context.getResources().getString(R.string.ride_requested) : null));
	}

}
