/*
 * Builds and drives the chat screen for one set of participants: the constructor inflates the
 * layout, finds any existing conversation whose participants equal this user plus the activity's
 * participants, and loads display names in the background. Rendering always rebuilds the whole
 * message list from a local query of the conversation, so showMessages is called after names load,
 * after each send, and on each typing indicator. The conversation field starts null when none
 * exists and is created on the first non-blank send; until then no typing indicators are sent and
 * the list stays empty.
 */
package com.lanvovan.rideshare.common.activity.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovan.rideshare.R;
import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Puts the chat layout on ChatActivity and runs it: the conversation of the activity's participants
 * with each message's sender, a text field whose send button sends a text message (the first
 * message makes the conversation), and "... is typing" from typing indicators, which also bring the
 * other side's new messages.
 */
public class ConversationViewController implements LayerTypingIndicatorListener {

    private final LayerClient layerClient;
    private final List<String> participants;
    private final ArrayAdapter<String> messages;
    private final TextView typing;
    private final EditText text;
    /**
     * User id to name, filled once by the background Parse lookup; before that nameOf shows raw
     * ids.
     */
    private final Map<String, String> names = new HashMap<>();
    private Conversation conversation;

    public ConversationViewController(ChatActivity activity, LayerClient layerClient) {
        this.layerClient = layerClient;
        activity.setContentView(R.layout.activity_chat);
        messages = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ((ListView) activity.findViewById(R.id.chat_messages)).setAdapter(messages);
        typing = (TextView) activity.findViewById(R.id.chat_typing);
        text = (EditText) activity.findViewById(R.id.chat_text);

        // The set drops duplicates while keeping order, and adding the own id makes the list match
        // a conversation's full participant list, which the EQUAL_TO query compares whole; for
        // participants [B] and own id A the list is [B, A].
        Set<String> members = new LinkedHashSet<>(activity.getAllParticipants());
        members.add(layerClient.getAuthenticatedUserId());
        participants = new ArrayList<>(members);
        List<Conversation> found = layerClient.executeQuery(Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.EQUAL_TO, participants))
                .build(), Query.ResultType.OBJECTS);
        // If several conversations match, the first one returned is used.
        conversation = found.isEmpty() ? null : found.get(0);

        ParseUser.getQuery().whereContainedIn("objectId", participants).findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                // On a failed lookup users is null, so names stay empty and senders show as ids.
                if (users != null) {
                    for (ParseUser user : users) {
                        names.put(user.getObjectId(), user.getString("name"));
                    }
                }
                showMessages();
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends STARTED while text remains and FINISHED once the field is
                // empty, including the clear after a send.
                if (conversation != null) {
                    conversation.send(s.length() > 0 ? TypingIndicator.STARTED : TypingIndicator.FINISHED);
                }
            }
        });
        ((Button) activity.findViewById(R.id.chat_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        showMessages();
    }

    private void send() {
        // Trimmed, so a message of only spaces sends nothing.
        String body = text.getText().toString().trim();
        if (body.isEmpty()) {
            return;
        }
        if (conversation == null) {
            conversation = layerClient.newConversation(participants);
        }
        conversation.send(layerClient.newMessage(layerClient.newMessagePart(body)));
        text.setText("");
        showMessages();
    }

    private void showMessages() {
        messages.clear();
        if (conversation == null) {
            return;
        }
        List<Message> sent = layerClient.executeQuery(Query.builder(Message.class)
                .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation))
                .build(), Query.ResultType.OBJECTS);
        for (Message message : sent) {
            StringBuilder body = new StringBuilder();
            for (MessagePart part : message.getMessageParts()) {
                // Every part's bytes are read as UTF-8 text and joined; Al sending "hello" renders
                // as "Al: hello".
                body.append(new String(part.getData(), StandardCharsets.UTF_8));
            }
            messages.add(nameOf(message.getSender()) + ": " + body);
        }
    }

    private String nameOf(String userId) {
        return names.containsKey(userId) ? names.get(userId) : userId;
    }

    @Override
    public void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator) {
        // Indicators for other conversations are ignored; with no conversation yet, equals against
        // null is false.
        if (conversation.equals(this.conversation)) {
            showMessages();
            // Any indicator other than STARTED clears the line.
            typing.setText(indicator == TypingIndicator.STARTED ? nameOf(userId) + " is typing" : "");
        }
    }
}
