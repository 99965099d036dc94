package com.lanvovan.rideshare.common.activity.chat;

import android.app.Activity;
import android.os.Bundle;

import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.RideShare;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen whose participants come from the "participants" extra, or else the current user plus
 * the "from" extra.
 */
public class ChatActivity extends Activity {

    private RideShare rideShare;
    private List<String> participants;
    private ConversationViewController conversationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the loading screen if the layer client is not ready yet
        rideShare = (RideShare) getApplication();
        // With a missing Layer client only the loading layout is set; with a ready one this method
        // sets no layout.
        if (rideShare.getLayerClient() == null) {
            setContentView(R.layout.activity_loading);
        }

        // Check which participants should be included in the chat
        if(getIntent().hasExtra("participants")) {
            participants = getIntent().getStringArrayListExtra("participants");
        }

        // If the participants are not available then just us and the assigned user
        if(participants == null || participants.isEmpty()) {
            participants = new ArrayList<>();
            participants.add(ParseUser.getCurrentUser().getObjectId());
            participants.add(getIntent().getStringExtra("from"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume because onPause unregisters it; on the first
        // resume loadLayerClient below registers the new controller instead.
        if (rideShare.getLayerClient() != null && conversationView != null) {
            rideShare.getLayerClient().registerTypingIndicator(conversationView);
        }
        loadLayerClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rideShare.getLayerClient() != null && conversationView != null) {
            rideShare.getLayerClient().unregisterTypingIndicator(conversationView);
        }
    }

    private void loadLayerClient() {
        // Built once per activity, on the first resume that finds the Layer client ready.
        if (conversationView == null && rideShare.getLayerClient() != null) {
            conversationView = new ConversationViewController(this, rideShare.getLayerClient());
            if (rideShare.getLayerClient() != null) {
                rideShare.getLayerClient().registerTypingIndicator(conversationView);
            }
        }
    }

    /**
     * Get the current user's id of this chat
     * @return ID of the Parse user
     */
    public static String getUserID() {
        return ParseUser.getCurrentUser().getObjectId();
    }

    public List<String> getAllParticipants() {
        return participants;
    }
}
