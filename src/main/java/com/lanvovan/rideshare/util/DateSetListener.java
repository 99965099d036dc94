/*
 * Picker callback for date fields; the form reads year, month and day back through the getters
 * after the user picks.
 */
package com.lanvovan.rideshare.util;

import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Date;

/**
 * Fills its TextView with the picked date and keeps it. Each field stays -1 until a date is picked;
 * the year is kept as an offset from 1900, the form that new Date(year, month, day, ...) takes.
 */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {

    private final TextView view;
    private int year = -1;
    private int month = -1;
    private int day = -1;

    public DateSetListener(TextView view) {
        this.view = view;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Year 2026 is stored as 126, the offset the Date constructor two lines down expects.
        this.year = year - 1900;
        this.month = month;
        this.day = day;
        // Month is passed to Date unchanged, so it must be zero-based as Date expects.
        view.setText(DateUtil.formattedDateDisplayString(new Date(this.year, month, day)));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
