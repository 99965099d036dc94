/* Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient). */
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public interface LayerConnectionListener {
    void onConnectionConnected(LayerClient client);

    void onConnectionDisconnected(LayerClient client);

    /**
     * Nothing in the stub client calls this, unlike Layer, which reports connection failures here.
     */
    void onConnectionError(LayerClient client, LayerException e);
}
