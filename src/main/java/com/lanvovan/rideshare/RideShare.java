/*
 * Initializes the app process once: registers the Parse subclasses, connects Parse to the server
 * named in string resources, sets up Facebook login, and creates the single chat client that
 * screens and tests fetch through getLayerClient. The chat client's authentication challenge is
 * answered with the current Parse user's object id, so a Parse login has to happen before the chat
 * client authenticates.
 */
package com.lanvovan.rideshare;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.bean.Address;
import com.lanvovan.rideshare.bean.Car;
import com.lanvovan.rideshare.bean.RideSearchRequestRow;
import com.lanvovan.rideshare.common.activity.chat.LayerConnectionListener;
import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Sets up Parse, Facebook and the chat client, and holds the profile pictures that screens share,
 * keyed by user object id.
 */
public class RideShare extends Application {

    private static final int CACHED_PICTURES = 50;

    /**
     * Glide's LruCache counts each entry as one by default, so this holds up to 50 pictures
     * whatever their byte size; it is public so screens read and fill it directly.
     */
    public final LruCache<String, Bitmap> mMemoryCache = new LruCache<>(CACHED_PICTURES);
    private LayerClient layerClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclasses are registered before Parse.initialize, the order Parse expects.
        ParseObject.registerSubclass(Address.class);
        ParseObject.registerSubclass(Car.class);
        ParseObject.registerSubclass(RideSearchRequestRow.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        ParseFacebookUtils.initialize(this);

        layerClient = LayerClient.newInstance(this);
        layerClient.registerConnectionListener(new LayerConnectionListener());
        // The chat identity is the logged-in Parse user.
        layerClient.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override
            public void onAuthenticationChallenge(LayerClient client, String nonce) {
                client.answerAuthenticationChallenge(ParseUser.getCurrentUser().getObjectId());
            }
        });
    }

    public LayerClient getLayerClient() {
        return layerClient;
    }
}
