/*
 * Shows the ride search requests addressed to the current Parse user, newest first. The list view
 * is bound to an empty adapter at once and filled when the background query calls back; a failed
 * query leaves the list empty. The bottom toolbar navigates by finishing this screen and starting
 * the intent UIUtils returns for the tapped item.
 */
package com.lanvovan.rideshare.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.adapter.RideNotificationsAdapter;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.util.UIUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisplayNotifications extends MenuActivity {

    private RideNotificationsAdapter rideNotificationsAdapter;
    private Toolbar toolbar;
    /**
     * Read when the activity is constructed, so a logged-in user is required before the query is
     * built.
     */
    private final ParseUser parseUser = ParseUser.getCurrentUser();
    private final String TAG = DisplayNotifications.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        ParseQuery<RideSearchRequestRow> query = ParseQuery.getQuery(RideSearchRequestRow.class);
        // Keeps only rows whose notificationTo field equals this user's object id.
        query = query.whereEqualTo("notificationTo", parseUser.getObjectId());

        List<RideSearchRequestRow> results = new ArrayList<>();
        // Binding an empty list first shows the screen immediately, while results arrive later
        // through the callback.
        rideNotificationsAdapter = new RideNotificationsAdapter(this, results);
        ListView lv = (ListView) findViewById(R.id.ride_notifications);
        lv.setAdapter(rideNotificationsAdapter);
        query.findInBackground(new FindCallback<RideSearchRequestRow>() {
            @Override
            public void done(List<RideSearchRequestRow> objects, ParseException e) {
                // Clearing before the error check means a failed query leaves the list empty
                // rather than stale.
                rideNotificationsAdapter.clear();
                // a failed query delivers no result list
                if (e != null || objects == null) {
                    if (e != null) Log.e(TAG, e.getLocalizedMessage(), e);
                    return;
                }
                Collections.sort(objects, new Comparator<RideSearchRequestRow>() {
                    @Override
                    public int compare(RideSearchRequestRow lhs, RideSearchRequestRow rhs) {
                        // Comparing rhs to lhs sorts by creation time in descending order, so of
                        // two rows the one created later is shown first.
                        return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
                    }
                });
                rideNotificationsAdapter.addAll(objects);

            }
        });

        toolbar = (Toolbar) findViewById(R.id.notifications_toolbar);

        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                boolean handled = false;

                Intent theIntent = UIUtils.getIntent(DisplayNotifications.this, item);
                if (theIntent != null) {
                    // Finishing first removes this screen from the back stack before the next one
                    // starts.
                    DisplayNotifications.this.finish();
                    startActivityForResult(theIntent, 0);
                    handled = true;
                }

                return handled;


            }
        });

    }
}
