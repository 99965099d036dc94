/*
 * Sends a Message to one user's devices as a Parse push.
 */
package com.lanvovan.rideshare.util;

import android.content.Context;

import com.lanvovan.rideshare.bean.Message;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    /**
     * Pushes the message to the installations whose "user" is the given user. The push data is the
     * message as JSON: its text as the alert, its subject as the title.
     */
    public static void push(Message message, String userId, Context context) throws JSONException {
        // Android's JSONObject.put drops a key whose value is null, so an unset subject leaves no
        // title.
        JSONObject data = new JSONObject()
                .put("alert", message.getMessage())
                .put("title", message.getSubject())
                .put("from", message.getFrom())
                .put("to", message.getTo())
                .put("status", message.getStatus());
        // A pointer built from the id without a fetch; installations match on their "user" field.
        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery()
                .whereEqualTo("user", ParseObject.createWithoutData(ParseUser.class, userId));
        ParsePush push = new ParsePush();
        push.setQuery(query);
        push.setData(data);
        // Sent in the background; delivery failures never reach the caller, whose only exception
        // comes from building the JSON.
        push.sendInBackground();
    }
}
