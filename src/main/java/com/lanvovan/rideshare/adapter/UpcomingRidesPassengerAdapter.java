/*
 * Lists a ride's passengers, one row per ParseUser with a rounded profile picture and the user's
 * name. getView recycles rows through a holder kept in the view tag. It fills the picture from the
 * shared bitmap cache by object id, or else from the user's profile_pic file fetched in the
 * background.
 */
package com.lanvovan.rideshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.util.ImageUtil;
import com.lanvovan.rideshare.util.RoundedCornersDrawable;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpcomingRidesPassengerAdapter extends BaseAdapter {

    private static final String TAG = "RideSearchPassengerResult";
    /**
     * Static and replaced by each constructor; like the holder below, it is shared by all
     * instances, and the holder is reassigned on every getView call.
     */
    private static LayoutInflater inflater = null;
    private static UpcomingRidesPassengerHolder upcomingRidesPassengerHolder = null;

    private List<ParseUser> passengers = new ArrayList<>();
    private Context context;
    /**
     * Dereferenced once in the constructor, so this adapter keeps its own strong reference to the
     * cache; it only reads from it.
     */
    private LruCache<String, Bitmap> cache;

    public UpcomingRidesPassengerAdapter(Context resultsActivity, List<ParseUser> parseUsers, WeakReference<LruCache<String, Bitmap>> cache) {
        context = resultsActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is used directly, so getCount and getItem always read its current
        // contents.
        this.passengers = parseUsers;
        this.cache = cache.get();
    }

    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(final int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh view has its two child views looked up once and stored in its tag; a recycled
        // view reuses them.
        if (convertView == null) {
            upcomingRidesPassengerHolder = new UpcomingRidesPassengerHolder();
            convertView = inflater.inflate(R.layout.upcoming_rides_passenger_row, null);
            upcomingRidesPassengerHolder.passengerProfilePictureView = (ImageView) convertView.findViewById(R.id.profilePicturePreviewPassenger);
            upcomingRidesPassengerHolder.passengerName = (TextView) convertView.findViewById(R.id.passenger_name);
            convertView.setTag(upcomingRidesPassengerHolder);
        } else {
            upcomingRidesPassengerHolder = (UpcomingRidesPassengerHolder) convertView.getTag();
        }

        final ParseUser parseUser = passengers.get(position);
        // The callback below keeps this row's view; a recycled view drops the earlier picture.
        final ImageView pictureView = upcomingRidesPassengerHolder.passengerProfilePictureView;
        pictureView.setImageDrawable(null);

        // A cached bitmap is shown at once, wrapped in a rounded drawable.
        if (cache.contains(parseUser.getObjectId())) {
            final Bitmap passengerPic = cache.get(parseUser.getObjectId());
            final RoundedCornersDrawable drawable = new RoundedCornersDrawable(context.getResources(), passengerPic);
            upcomingRidesPassengerHolder.passengerProfilePictureView.setImageDrawable(drawable);
        } else {
            final ParseFile pf = parseUser.getParseFile("profile_pic");
            if (pf != null) {
                // The file is fetched in the background and decoded at 100 by 100. An empty or
                // failed fetch leaves the image empty, and a user without profile_pic gets none.
                pf.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(final byte[] data, final ParseException e) {
                        if (data != null && data.length > 0) {
                            ImageUtil.loadImage(context, data, 100, 100, pictureView);
                        }
                    }
                });
            }
        }
        upcomingRidesPassengerHolder.passengerName.setText(parseUser.getString("name"));

        return convertView;
    }
}
