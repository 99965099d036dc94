/* Stand-in for the Layer chat SDK (see com.layer.sdk.LayerClient). */
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** One client's handle on a conversation kept by the in-process service. */
public class Conversation {

    public enum Property { PARTICIPANTS }

    /** What the service keeps of a conversation. */
    public static final class Record {
        final Uri id = Uri.parse("layer:///conversations/" + UUID.randomUUID());
        final List<String> participants;
        public final List<Message> messages = new ArrayList<>();

        public Record(List<String> participants) {
            this.participants = participants;
        }
    }

    private final LayerClient client;
    private final Record record;

    public Conversation(LayerClient client, Record record) {
        this.client = client;
        this.record = record;
    }

    public Uri getId() {
        return record.id;
    }

    public List<String> getParticipants() {
        return Collections.unmodifiableList(record.participants);
    }

    /** Null before the first message. */
    public Message getLastMessage() {
        return record.messages.isEmpty() ? null : record.messages.get(record.messages.size() - 1);
    }

    public void send(Message message) {
        message.setConversation(this);
        // The message goes into the shared record at once, so every client's queries see it right
        // away, whereas Layer delivers it through its service.
        record.messages.add(message);
    }

    public void send(LayerTypingIndicatorListener.TypingIndicator indicator) {
        client.sendTypingIndicator(this, indicator);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Conversation && ((Conversation) other).record == record;
    }

    @Override
    public int hashCode() {
        return record.hashCode();
    }
}
