/*
 * Static helpers for the app's screens: they spread the bottom toolbar's menu items evenly across
 * the display width, turn a bottom-menu selection into an Intent for one of five activities, join
 * an address with an optional apartment or suite, and label a Parse user's verification flag. The
 * methods share no state and need no call order; each works only from its arguments.
 */
package com.lanvovan.rideshare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.common.activity.CarpoolSetupActivity;
import com.lanvovan.rideshare.common.activity.ChatUserList;
import com.lanvovan.rideshare.common.activity.DisplayNotifications;
import com.lanvovan.rideshare.common.activity.UpcomingRides;
import com.lanvovan.rideshare.common.activity.UserDetailActivity;
import com.parse.ParseUser;

public class UIUtils {

    /**
     * Manually sets the layout of the bottom toolbar so its menu items are distributed evenly across the screen width.
     *
     * @param activity       The activity that currently has that toolbar.
     * @param bottom_toolbar The actual toolbar
     */
    public static void layoutItems(Activity activity, Toolbar bottom_toolbar) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Sets absolute left and right content insets of 10 pixels; the widths computed below
        // still use the full screen width.
        bottom_toolbar.setContentInsetsAbsolute(10, 10);
        int childAmount = bottom_toolbar.getChildCount();

        int screenWidth = metrics.widthPixels;

        // One LayoutParams instance is shared by every ViewGroup child of the toolbar, making each
        // as wide as the screen.
        Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(screenWidth, Toolbar.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < childAmount; i++) {
            View childView = bottom_toolbar.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setLayoutParams(toolbarParams);
                int innerChildCount = ((ViewGroup) childView).getChildCount();
                // Integer division splits the width equally, so 1080 pixels over 5 items gives 216
                // each, and 1082 pixels still gives 216, leaving 2 pixels unused.
                int itemWidth = screenWidth / innerChildCount;
                ActionMenuView.LayoutParams params = new ActionMenuView.LayoutParams(itemWidth, Toolbar.LayoutParams.WRAP_CONTENT);
                for (int j = 0; j < innerChildCount; j++) {
                    View grandChild = ((ViewGroup) childView).getChildAt(j);
                    // Only ActionMenuItemView children get the equal width; other children keep
                    // their own layout parameters.
                    if (grandChild instanceof ActionMenuItemView) {
                        grandChild.setLayoutParams(params);
                    }
                }
            }
        }
    }

    /**
     * Maps the selected item's id to its activity; any other id shows a toast and returns null, so
     * callers must check for null before starting the Intent.
     */
    public static final Intent getIntent(Context con, MenuItem m) {
        Intent i = null;
        switch(m.getItemId()) {
            case R.id.notifications:
                i = new Intent(con, DisplayNotifications.class);
                break;
            case R.id.upcoming_rides:
                i = new Intent(con, UpcomingRides.class);
                break;
            case R.id.chat_away:
                i = new Intent(con, ChatUserList.class);
                break;
            case R.id.ride_setup:
                i = new Intent(con, CarpoolSetupActivity.class);
                break;
            case R.id.me:
                i = new Intent(con, UserDetailActivity.class);
                break;
            default:
                Toast.makeText(con,con.getResources().getString(R.string.invalid_menu_selection), Toast.LENGTH_LONG).show();
                break;
        }
        if (i != null) {
            // NEW_TASK lets a non-activity Context start it, CLEAR_TOP reuses an existing instance
            // by finishing the activities above it, and NO_ANIMATION suppresses the transition.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return i;
    }

    /**
     * For example, "12 Main St" with "Apt 4" gives "12 Main St, Apt 4"; an apartment value that
     * StringUtil.isEmpty rejects returns the address unchanged.
     */
    public static final String getAddressComplete(String address, String apt_suite) {
        if(!StringUtil.isEmpty(apt_suite)) {
            address += ", " + apt_suite;
        }
        return address;
    }

    public static final String getUserVerified(ParseUser p) {
        // ParseUser.getBoolean yields false when "id_status" is absent, so such users show "Not
        // Verified".
        return p.getBoolean("id_status") ? "Verified" : "Not Verified";
    }
}
