/*
 * Binds ride search results to list rows showing driver, picture, time, distance, verification
 * text, both addresses and a suggested price, and sends a ride request when a row's button is
 * pressed. getView reads the profile image bytes and both addresses with blocking Parse calls, so
 * each bind waits on the network. submitSelection first queries the current user's accepted rides
 * near the chosen ride's time. Only if none is found does it push a request message to the driver
 * and save the row, reporting each outcome in a toast.
 */
package com.lanvovan.rideshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Message;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.util.DateUtil;
import com.lanvovan.rideshare.util.GeoUtils;
import com.lanvovan.rideshare.util.ImageUtil;
import com.lanvovan.rideshare.util.PushUtils;
import com.lanvovan.rideshare.util.RoundedCornersDrawable;
import com.lanvovan.rideshare.util.StringUtil;
import com.lanvovan.rideshare.util.UIUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class RideSearchResultAdapter extends BaseAdapter {

	private static final String rupee = StringUtil.getRupeeSymbol();
	/**
	 * 12-hour clock with an AM/PM marker, so 14:05 formats as 02:05 PM; the marker text follows
	 * the default locale.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
	
	/**
	 * At most one decimal place and no trailing zero: 4.27 gives 4.3 and 5.0 gives 5.
	 */
	private static final DecimalFormat numbformat = new DecimalFormat("###.#");
	private List<RideSearchRequestRow> rideSearchRequestRows = new ArrayList<RideSearchRequestRow>();
	/**
	 * Half-width of the window submitSelection searches around the ride date, passed to
	 * DateUtil.getDatePlus negated and as is.
	 */
	private static final int MIN_MAX_MINUTE_RANGE = 5;
	private HashMap<Integer, Integer> positions = new HashMap<Integer, Integer>();

	private static final String TAG = "RideSearchResult";
	/**
	 * Reassigned on every getView call, so it refers to the row being bound only during that call.
	 */
	RideSearchRowHolder rowHolder = null;
	Context context;

	/**
	 * Static and shared by all instances; each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;

	public RideSearchResultAdapter(Activity resultsActivity,
			List<RideSearchRequestRow> results) {
		context = resultsActivity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rideSearchRequestRows = results;
	}

	/**
	 * Bounds-checked form of getItem: a position past the end returns null instead of throwing.
	 */
	public RideSearchRequestRow getRideSearchRequest(int position) {
		return rideSearchRequestRows.size() - 1 < position ? null
				: rideSearchRequestRows.get(position);
	}

	public Set<Integer> getSelectedRideShares() {
		return positions.keySet();
	}

	public void clear() {
		rideSearchRequestRows.clear();
		notifyDataSetChanged();
	}

	public void add(RideSearchRequestRow newRow) {
		rideSearchRequestRows.add(newRow);
		notifyDataSetChanged();
	}

	public void addAll(List<RideSearchRequestRow> newRows) {
		rideSearchRequestRows.addAll(newRows);
		notifyDataSetChanged();
	}

	public List<RideSearchRequestRow> getRideSearchRequestRows() {
		return rideSearchRequestRows;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, unlike clear, add and addAll.
	 */
	public void setRideSearchRequestRows(
			List<RideSearchRequestRow> rideSearchRequestRows) {
		this.rideSearchRequestRows = rideSearchRequestRows;
	}

	@Override
	public int getCount() {
		return rideSearchRequestRows.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return rideSearchRequestRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RideSearchRequestRow rideSearchRequestRow = rideSearchRequestRows
				.get(position);
		View rowView;

		if (convertView == null) {
			rowHolder = new RideSearchRowHolder();
			rowView = inflater.inflate(R.layout.find_ride_search_results_row,
					null);
			rowHolder.imageView = (ImageView) rowView
					.findViewById(R.id.rsr_profilePicturePreview);

			rowHolder.driverName = (TextView) rowView
					.findViewById(R.id.rsr_driver_name);
			rowHolder.start_date_time = (TextView) rowView
					.findViewById(R.id.rsr_start_date_time);
			rowHolder.distance = (TextView) rowView
					.findViewById(R.id.rsr_distance);
			rowHolder.request_a_ride = (Button) rowView
					.findViewById(R.id.request_a_ride);

			rowHolder.rsr_sugstd_contr_val = (TextView) rowView
					.findViewById(R.id.rsr_sugstd_contr_val);
			rowHolder.rr_verified = (TextView) rowView
					.findViewById(R.id.rr_verified);
			rowHolder.startAddress = (TextView) rowView
					.findViewById(R.id.rsr_start_address);
			rowHolder.endAddress = (TextView) rowView
					.findViewById(R.id.rsr_end_address);
			rowView.setTag(rowHolder);
		}

		else

		{
			rowView = convertView;
		}

		// Read back from the tag for both new and recycled rows.
		rowHolder = (RideSearchRowHolder) rowView.getTag();
		// Rebound on every call so a recycled row requests its current ride
		rowHolder.request_a_ride.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSelection(rideSearchRequestRow);
			}
		});
		rowHolder.driverName.setText(rideSearchRequestRow.getDriverName());
		// Shown again on a recycled row whose earlier ride had no picture.
		rowHolder.imageView.setVisibility(View.VISIBLE);
		// A bitmap already held by the row is used. Otherwise the row's ParseFile is read, and a
		// row with neither has its image hidden.
		Bitmap bm = rideSearchRequestRow.getProfileImageBitmap();
		if (bm != null) {
			RoundedCornersDrawable drawable = new RoundedCornersDrawable(
					context.getResources(), bm);
			rowHolder.imageView.setImageDrawable(drawable);
		} else {
			ParseFile pf = rideSearchRequestRow.getProfileImage();
			if (pf != null) {
				try {
					// getData is synchronous, so this bind blocks until the bytes arrive.
					byte[] data = pf.getData();
					if ((data != null) && (data.length > 0)) {
						ImageUtil.loadImage(Uri.parse(pf.getUrl()), 200, 200,
								context, rowHolder.imageView, false);
					}
					ImageUtil.loadImage(context, data, 250, 250,
							rowHolder.imageView);
				} catch (ParseException e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			} else {
				rowHolder.imageView.setVisibility(View.INVISIBLE);
			}
		}
		rowHolder.start_date_time.setText(sdf.format(rideSearchRequestRow
				.getRideDate()));

		rowHolder.distance.setText(numbformat.format(rideSearchRequestRow
				.getDistanceInKms()) + " KMS");
		rowHolder.rr_verified.setText(rideSearchRequestRow
				.getDriverVerifiedMessage());
		String addressFromObjectId = rideSearchRequestRow.getAddressFrom();
		String addressToObjectId = rideSearchRequestRow.getAddressTo();

		try {

			// Both addresses are fetched synchronously on every bind. On a ParseException the
			// error is logged, and the price and address fields are left empty on this bind.
			ParseQuery<Address> q = ParseQuery.getQuery(Address.class);
			// get and then fetch, so each address costs two blocking round trips on this thread.
			Address fromAddress = q.get(addressFromObjectId);
			fromAddress = fromAddress.fetch();

			ParseQuery<Address> q2 = ParseQuery.getQuery(Address.class);
			Address toAddress = q2.get(addressToObjectId);
			toAddress = toAddress.fetch();
			ParseGeoPoint g1 = fromAddress.getParseGeoPoint("geopoint");
			ParseGeoPoint g2 = toAddress.getParseGeoPoint("geopoint");
			// The price comes from the two addresses' stored geopoints via
			// GeoUtils.getSuggestedPrice, followed by the rupee symbol.
			rowHolder.rsr_sugstd_contr_val.setText(GeoUtils
					.getSuggestedPrice(g1, g2, 2.0) + " " + rupee);
			rowHolder.startAddress.setText(UIUtils.getAddressComplete(fromAddress.getAddress1(), fromAddress.getAddress2()));
			rowHolder.endAddress.setText(UIUtils.getAddressComplete(toAddress.getAddress1(), toAddress.getAddress2()));
		} catch (ParseException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			rowHolder.rsr_sugstd_contr_val.setText("");
			rowHolder.startAddress.setText("");
			rowHolder.endAddress.setText("");
		}

		return rowView;
	}

	private void notifyFailed(RideSearchRequestRow rideShare) {
		Toast.makeText(context,  context.getResources().getString(R.string.failed_to_notify_driver) + " " + rideShare.getDriverName() + ". Please try again.", Toast.LENGTH_LONG).show();
	}

	public final void submitSelection(final RideSearchRequestRow rideShare) {
		Date expectedDate = rideShare.getRideDate();
		// Both bounds are exclusive, so a ride dated exactly minDate or maxDate does not count as
		// a clash.
		Date minDate = DateUtil
				.getDatePlus(expectedDate, -MIN_MAX_MINUTE_RANGE);
		Date maxDate = DateUtil
				.getDatePlus(expectedDate, MIN_MAX_MINUTE_RANGE);
		// Matches accepted requests where the current user is the passenger but not the driver,
		// inside the window. Any hit means the user already has a ride at about that time.
		ParseQuery<RideSearchRequestRow> rideQuery = ParseQuery.getQuery(
				RideSearchRequestRow.class)
				.whereNotEqualTo("driverId", 
						ParseUser.getCurrentUser().getObjectId())
				.whereEqualTo("passengerId", 
						ParseUser.getCurrentUser().getObjectId())
				.whereGreaterThan("rideDate", minDate)
				.whereLessThan("rideDate", maxDate)
				.whereEqualTo("status", RideSearchRequestRow.RIDE_SHARE_ACCEPTED);
		
		rideQuery.findInBackground(new FindCallback<RideSearchRequestRow>() {
			
			@Override
			public void done(List<RideSearchRequestRow> objects, ParseException e) {
				if (e != null) {
					// The slot could not be checked, so nothing is sent.
					Log.e(TAG, e.getLocalizedMessage(), e);
					notifyFailed(rideShare);
				}
				else if ((objects!= null) && (objects.size() > 0)) {
					Toast.makeText(context, context.getResources().getString(R.string.ride_slot_booked), Toast.LENGTH_LONG).show();
				}
				else {
					// Marks the driver as the one to notify; this value is stored by the save
					// below.
					rideShare.setNotificationTo(rideShare.getDriverId());
					final Message message = new Message();
					message.setFrom(ParseUser.getCurrentUser().getObjectId());
					message.setTo(rideShare.getDriverId());
					message.setSubject("Ride Requested");
					message.setStatus(RideSearchRequestRow.RIDE_SHARE_REQUESTED);
					message.setMessage(ParseUser.getCurrentUser().get("name") + " has requested a ride");
					
					try {
						PushUtils.push(message, rideShare.getDriverId(), context);
					} catch (JSONException e1) {
						Log.e(TAG, e1.getLocalizedMessage(), e1);
						notifyFailed(rideShare);
						// Returning here skips the save, so a failed push leaves the request
						// unsaved.
						return;
					}
					// The driver is reported notified once the request is saved.
					rideShare.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								Toast.makeText(context, context.getResources().getString(R.string.selected_drivers_notified), Toast.LENGTH_LONG).show();
							} else {
								notifyFailed(rideShare);
							}
						}
					});
				}
			}
		});		
	}

}
