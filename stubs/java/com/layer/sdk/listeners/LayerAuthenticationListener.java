/* Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient). */
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;

public interface LayerAuthenticationListener {
    /** Answered with client.answerAuthenticationChallenge(identity). */
    void onAuthenticationChallenge(LayerClient client, String nonce);
}
