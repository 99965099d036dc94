/*
 * Holds a search-result row's views; RideSearchResultAdapter stores one as each row's tag, so
 * recycled rows skip findViewById.
 */
package com.lanvovan.rideshare.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RideSearchRowHolder {
	TextView driverName;
	ImageView imageView;
	TextView startAddress;
	TextView endAddress;
	TextView start_date_time;
	TextView distance;
	TextView rr_verified;
	Button request_a_ride;
	TextView rsr_sugstd_contr_val;
}
