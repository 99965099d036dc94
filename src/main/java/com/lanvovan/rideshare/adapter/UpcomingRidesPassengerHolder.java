/*
 * Keeps one passenger row's picture and name views for reuse.
 */
package com.lanvovan.rideshare.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class UpcomingRidesPassengerHolder {
    ImageView passengerProfilePictureView;
    TextView passengerName;
}
