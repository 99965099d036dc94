/*
 * Picker callback for time fields; forms read the hour of day and minute back through the getters.
 */
package com.lanvovan.rideshare.util;

import android.widget.TextView;

import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.Date;

/**
 * Fills its TextView with the picked time and keeps it. Hour and minute stay -1 until picked.
 */
public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    private final TextView view;
    private int hour = -1;
    private int minute = -1;

    public TimeSetListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        // Only the time part matters: year 0 and day 1 pin the date to 1 January 1900, and 14:05
        // shows as "2:05 PM".
        view.setText(DateUtil.formattedTimeDisplayString(new Date(0, 0, 1, hourOfDay, minute)));
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
