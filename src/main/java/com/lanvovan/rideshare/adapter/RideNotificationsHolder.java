package com.lanvovan.rideshare.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Views of one notification row, looked up once and kept as the row view's tag.
 */
public class RideNotificationsHolder {
	public TextView notifier_name;
	public ImageView profilePicturePreview;
	public TextView ride_date;
	public TextView start_address;
	public TextView end_address;
	public TextView start_date_time;
	public RadioButton status_pending;
	public RadioButton status_accepted;
	public RadioButton status_canceled;
	public TextView ride_request_status;
	/** The request the row shows now; a lookup for another one that returns late is dropped. */
	public com.lanvovan.rideshare.bean.RideSearchRequestRow request;
}
