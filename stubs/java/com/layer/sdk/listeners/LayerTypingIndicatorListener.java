/* Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient). */
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;

public interface LayerTypingIndicatorListener {
    enum TypingIndicator { STARTED, PAUSED, FINISHED }

    void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator);
}
