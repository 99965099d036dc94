/*
 * Stand-in for the Layer chat SDK's client (com.layer.sdk): the Layer service is not available
 * here, so conversations and messages are kept in this process and shared by every client in it.
 * Only the members that the app calls.
 */
package com.layer.sdk;

import android.content.Context;

import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Query;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LayerClient {

    /** The in-process service: every conversation with its messages, and the clients it serves. */
    private static final List<Conversation.Record> CONVERSATIONS = new ArrayList<>();
    private static final List<LayerClient> CLIENTS = new ArrayList<>();

    private final List<LayerConnectionListener> connectionListeners = new ArrayList<>();
    private final List<LayerTypingIndicatorListener> typingListeners = new ArrayList<>();
    private LayerAuthenticationListener authenticationListener;
    private boolean connected;
    private String userId;

    private LayerClient() {
    }

    public static LayerClient newInstance(Context context) {
        LayerClient client = new LayerClient();
        CLIENTS.add(client);
        return client;
    }

    public void connect() {
        connected = true;
        // Listeners are called here before connect returns, whereas the Layer SDK connects in the
        // background and calls them later.
        for (LayerConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnectionConnected(this);
        }
    }

    public void disconnect() {
        connected = false;
        for (LayerConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnectionDisconnected(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** Asks the app's authentication listener who the user is; it answers the challenge. */
    public void authenticate() {
        // The nonce is a random UUID made here rather than one issued by the Layer service.
        authenticationListener.onAuthenticationChallenge(this, UUID.randomUUID().toString());
    }

    /** The real service takes a token signed by the app's backend; here the token is the user id. */
    public void answerAuthenticationChallenge(String identityToken) {
        userId = identityToken;
    }

    public void deauthenticate() {
        userId = null;
    }

    public boolean isAuthenticated() {
        return userId != null;
    }

    public String getAuthenticatedUserId() {
        return userId;
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        authenticationListener = listener;
    }

    public void registerTypingIndicator(LayerTypingIndicatorListener listener) {
        if (!typingListeners.contains(listener)) {
            typingListeners.add(listener);
        }
    }

    public void unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        typingListeners.remove(listener);
    }

    /** A new conversation holds the authenticated user beside the participants given. */
    public Conversation newConversation(List<String> participants) {
        Set<String> members = new LinkedHashSet<>(participants);
        members.add(userId);
        Conversation.Record record = new Conversation.Record(new ArrayList<>(members));
        CONVERSATIONS.add(record);
        return new Conversation(this, record);
    }

    public MessagePart newMessagePart(String text) {
        return new MessagePart("text/plain", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public Message newMessage(MessagePart... parts) {
        return new Message(userId, parts);
    }

    /** The conversations, or the messages in the order sent, that the query's predicate matches. */
    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(Query<T> query, Query.ResultType resultType) {
        List<T> results = new ArrayList<>();
        for (Conversation.Record record : CONVERSATIONS) {
            Conversation conversation = new Conversation(this, record);
            if (query.getQueryClass() == Conversation.class) {
                if (query.getPredicate().matches(conversation.getParticipants())) {
                    results.add((T) conversation);
                }
            } else if (query.getPredicate().matches(conversation)) {
                results.addAll((List<T>) record.messages);
            }
        }
        return results;
    }

    /** Hands a typing indicator to the listeners of the other clients whose user takes part. */
    public void sendTypingIndicator(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator) {
        for (LayerClient client : CLIENTS) {
            if (client != this && conversation.getParticipants().contains(client.userId)) {
                for (LayerTypingIndicatorListener listener : new ArrayList<>(client.typingListeners)) {
                    listener.onTypingIndicator(client, conversation, userId, indicator);
                }
            }
        }
    }
}
