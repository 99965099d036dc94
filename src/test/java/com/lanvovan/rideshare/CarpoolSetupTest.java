/*
 * Robolectric tests of navigation: the setup screen's two buttons, and the bottom toolbar of the
 * upcoming rides screen, including what happens for a menu id it does not handle.
 */
package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.lanvovan.rideshare.common.activity.CarpoolSetupActivity;
import com.lanvovan.rideshare.common.activity.ChatUserList;
import com.lanvovan.rideshare.common.activity.DisplayNotifications;
import com.lanvovan.rideshare.common.activity.UpcomingRides;
import com.lanvovan.rideshare.common.activity.UserDetailActivity;
import com.lanvovan.rideshare.driver.ScheduleARouteActivity;
import com.lanvovan.rideshare.rider.FindARideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarpoolSetupTest {

    @Test
    public void setupButtonsOpenFindARideAndScheduleARoute() {
        CarpoolSetupActivity setup = Ui.open(CarpoolSetupActivity.class, new Intent());
        Ui.tap(setup, "Find a ride");
        Ui.started(setup, FindARideActivity.class);
        Ui.tap(setup, "Set up a route");
        Ui.started(setup, ScheduleARouteActivity.class);
    }

    @Test
    public void bottomToolbarOpensEachScreenAndRefusesAnUnknownItem() throws Exception {
        // A logged-in user exists before the rides screen opens.
        Backend.signUp("Menu User");
        UpcomingRides screen = Ui.open(UpcomingRides.class, new Intent());
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.upcoming_rides_toolbar);
        // items and screens are parallel: item i must start screen i, so both arrays change
        // together.
        int[] items = {R.id.notifications, R.id.upcoming_rides, R.id.chat_away, R.id.ride_setup, R.id.me};
        Class<?>[] screens = {DisplayNotifications.class, UpcomingRides.class, ChatUserList.class,
                CarpoolSetupActivity.class, UserDetailActivity.class};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start its own item caused.
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        // An id the toolbar handler has no case for, borrowed from the chat send button.
        toolbar.getMenu().add(0, R.id.chat_send, 0, "Other");
        // The handler must report the item unhandled, start nothing and show the invalid-selection
        // toast.
        assertFalse(toolbar.getMenu().performIdentifierAction(R.id.chat_send, 0));
        assertNull(shadowOf(screen).getNextStartedActivity());
        Ui.toastShown(screen.getString(R.string.invalid_menu_selection));
    }
}
