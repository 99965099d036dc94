/* Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient). */
package com.layer.sdk.messaging;

import java.util.Arrays;
import java.util.List;

public class Message {

    public enum Property { CONVERSATION }

    private final String sender;
    private final List<MessagePart> parts;
    private Conversation conversation;

    public Message(String sender, MessagePart... parts) {
        this.sender = sender;
        this.parts = Arrays.asList(parts);
    }

    /** The user id of the author. */
    public String getSender() {
        return sender;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public Conversation getConversation() {
        return conversation;
    }

    void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
