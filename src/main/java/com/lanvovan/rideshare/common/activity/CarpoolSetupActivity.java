/*
 * Entry screen whose two view handlers open either the rider's ride search or the driver's route
 * scheduling, each started for a result under its own request code.
 */
package com.lanvovan.rideshare.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.driver.ScheduleARouteActivity;
import com.lanvovan.rideshare.rider.FindARideActivity;

public class CarpoolSetupActivity extends Activity {

    /**
     * Request codes telling apart which of the two started screens a returned result comes from.
     */
    public static final int SCHEDULE_A_ROUTE = 0;
    public static final int FIND_A_RIDE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_setup);
    }

    /**
     * The View parameter lets this public method be bound as an onClick handler from the layout.
     */
    public void findARide(View view) {
        Intent findARide = new Intent(this, FindARideActivity.class);
        startActivityForResult(findARide, FIND_A_RIDE);
    }

    public void setupDriverRoute(View view) {
        Intent setupRoute = new Intent(this, ScheduleARouteActivity.class);
        startActivityForResult(setupRoute, SCHEDULE_A_ROUTE);
    }
}
