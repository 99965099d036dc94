/*
 * Handles a tapped Parse push notification by recording the app open with Parse analytics, logging
 * the push payload and opening DisplayNotifications with all of the push's extras.
 */
package com.lanvovan.rideshare.misc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvovan.rideshare.common.activity.DisplayNotifications;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

public class PushReceiver extends ParsePushBroadcastReceiver {

   private final String TAG = "NotificationsReceiver";

    @Override
    public void onPushOpen(Context context, Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);

        Log.i(TAG, intent.getExtras().getString("com.parse.Data"));

        Intent i = new Intent(context, DisplayNotifications.class);
        i.putExtras(intent.getExtras());
        // A BroadcastReceiver's context is not an activity, so Android needs NEW_TASK to start one
        // from it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
