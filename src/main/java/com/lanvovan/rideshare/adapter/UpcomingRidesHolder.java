/*
 * Holds the child views of one upcoming-ride row, found once when the row is inflated and stored
 * as its tag, so getView can refill them when the row is reused.
 */
package com.lanvovan.rideshare.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpcomingRidesHolder {
    TextView driverName;
    TextView start_date_time;
    TextView start_time;
    TextView number_plate;
    TextView car_make;
    TextView color;
    TextView startAddress;
    TextView endAddress;
    TextView sugstd_contr_val;
    TextView ur_verified;
    ImageView imageView;
    Button request_chat;
    Button status_cancelled;
    LinearLayout upcoming_rides_passengers;
}
