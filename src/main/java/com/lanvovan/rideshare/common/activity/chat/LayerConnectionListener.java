/*
 * Logs each Layer connection event at verbose level and, when a connection opens on a client that
 * is not yet authenticated, starts authentication on that client.
 */
package com.lanvovan.rideshare.common.activity.chat;

import android.util.Log;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public class LayerConnectionListener implements com.layer.sdk.listeners.LayerConnectionListener {

    private static final String TAG = LayerConnectionListener.class.getSimpleName();

    @Override
    public void onConnectionConnected(LayerClient layerClient) {
        Log.v(TAG, "Connected to Layer");
        // Only an unauthenticated client is asked to authenticate, so a reconnect of an already
        // signed-in client just logs.
        if(!layerClient.isAuthenticated()) {
            layerClient.authenticate();
        }
    }

    @Override
    public void onConnectionDisconnected(LayerClient layerClient) {
        Log.v(TAG, "Connection to Layer closed");
    }

    @Override
    public void onConnectionError(LayerClient layerClient, LayerException e) {
        Log.v(TAG, "Error connecting to layer: " + e.toString());
    }
}
