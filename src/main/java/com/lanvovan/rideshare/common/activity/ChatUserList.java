/*
 * Lists the Layer conversations that include the current Parse user, querying them synchronously
 * in onCreate and handing the results, together with the application's bitmap cache, to a list
 * adapter. A bottom toolbar menu navigates away by asking UIUtils for an intent, finishing this
 * screen and starting the new one.
 */
package com.lanvovan.rideshare.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.RideShare;
import com.lanvovan.rideshare.adapter.ChatUserListAdapter;
import com.lanvovan.rideshare.common.MenuActivity;
import com.lanvovan.rideshare.util.UIUtils;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatUserList extends MenuActivity {

    private ChatUserListAdapter chatUserListAdapter;
    private LayerClient layerClient;
    private ListView listView;
    private Toolbar toolbar;
    /**
     * Holds the application's cache only weakly; the application object keeps the cache itself
     * alive.
     */
    private WeakReference<LruCache<String, Bitmap>> mMemoryCache;
    /**
     * Read when the activity is constructed, so a logged-in Parse user is required before onCreate
     * runs.
     */
    private ParseUser parseUser = ParseUser.getCurrentUser();
    private List<String> conversationParticipant = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_list);
        RideShare rideShare = (RideShare) getApplication();
        layerClient = rideShare.getLayerClient();
        mMemoryCache = new WeakReference<LruCache<String, Bitmap>>(rideShare.mMemoryCache);
        // The participant list holds only this user's id, which the IN predicate matches against
        // each conversation's participants.
        conversationParticipant.add(parseUser.getObjectId());
        listView = (ListView) findViewById(R.id.converstations_list);
        List<Conversation> conversations = getConversations();
        chatUserListAdapter = new ChatUserListAdapter(this, conversations, mMemoryCache);
        listView.setAdapter(chatUserListAdapter);
        toolbar = (Toolbar) findViewById(R.id.converstations_list_toolbar);

        toolbar.inflateMenu(R.menu.bottom_toolbar);
        UIUtils.layoutItems(this, toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                boolean handled = false;

                Intent theIntent = UIUtils.getIntent(ChatUserList.this, item);
                if (theIntent != null) {
                    // Finishing first removes this screen from the back stack, so menu navigation
                    // replaces it instead of stacking on top of it.
                    ChatUserList.this.finish();
                    startActivityForResult(theIntent, 0);
                    handled = true;
                }

                return handled;


            }
        });

    }

    /**
     * The query runs on the calling thread, here the main thread during onCreate, and its result
     * is the list the adapter starts with.
     */
    private List<Conversation> getConversations() {
        Query query = Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.PARTICIPANTS,
                        Predicate.Operator.IN,
                        conversationParticipant))
                .build();
        // OBJECTS asks for Conversation instances rather than their identifiers.
        List<Conversation> results = layerClient.executeQuery(query, Query.ResultType.OBJECTS);
        return results;
    }

}
