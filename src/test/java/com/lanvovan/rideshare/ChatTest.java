package com.lanvovan.rideshare;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovan.rideshare.common.activity.ChatUserList;
import com.lanvovan.rideshare.common.activity.chat.ChatActivity;
import com.layer.sdk.LayerClient;
import com.layer.sdk.listeners.LayerTypingIndicatorListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.parse.ParseUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static LayerClient chat() {
        return ((RideShare) RuntimeEnvironment.getApplication()).getLayerClient();
    }

    /** Logs the user in and connects the chat client, as SplashActivity does after a login. */
    private static void logIn(ParseUser user) throws Exception {
        chat().disconnect();
        chat().deauthenticate();
        Backend.logIn(user);
        chat().connect();
    }

    private static void say(ChatActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.chat_text)).setText(text);
        Ui.tap(screen, "Send");
    }

    private static void shows(ChatActivity screen, String... lines) {
        ListView messages = (ListView) screen.findViewById(R.id.chat_messages);
        Wait.until("messages " + String.join(" | ", lines), () -> {
            if (messages.getAdapter().getCount() != lines.length) return false;
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].equals(messages.getAdapter().getItem(i))) return false;
            }
            return true;
        });
    }

    /** The first conversation row, once the other participant's name has loaded. */
    private static View firstRow(ChatUserList list) {
        ListView conversations = (ListView) list.findViewById(R.id.converstations_list);
        View row = conversations.getAdapter().getView(0, null, conversations);
        Wait.until("name", () -> ((TextView) row.findViewById(R.id.chat_person_name)).length() > 0);
        return row;
    }

    @Test
    public void twoUsersExchangeMessagesAndSeeTheConversationListed() throws Exception {
        ParseUser bea = Backend.signUp("Bea");
        ParseUser al = Backend.signUp("Al");
        logIn(al);
        ChatActivity alChat = Ui.open(ChatActivity.class, new Intent().putExtra("from", bea.getObjectId()));
        say(alChat, "hello");
        shows(alChat, "Al: hello");
        View alRow = firstRow(Ui.open(ChatUserList.class, new Intent()));
        assertEquals("Bea", ((TextView) alRow.findViewById(R.id.chat_person_name)).getText().toString());
        assertEquals("hello", ((TextView) alRow.findViewById(R.id.last_conversation_line)).getText().toString());

        logIn(bea);
        ChatUserList beaList = Ui.open(ChatUserList.class, new Intent());
        View beaRow = firstRow(beaList);
        assertEquals("Al", ((TextView) beaRow.findViewById(R.id.chat_person_name)).getText().toString());
        beaRow.performClick();
        ChatActivity beaChat = Ui.open(ChatActivity.class, Ui.started(beaList, ChatActivity.class));
        shows(beaChat, "Al: hello");
        say(beaChat, "hi Al");
        shows(beaChat, "Al: hello", "Bea: hi Al");

        // Al types on another device: Bea's screen says so.
        LayerClient alsPhone = LayerClient.newInstance(RuntimeEnvironment.getApplication());
        alsPhone.registerAuthenticationListener((client, nonce) -> client.answerAuthenticationChallenge(al.getObjectId()));
        alsPhone.authenticate();
        List<Conversation> alsConversations = alsPhone.executeQuery(Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.IN, List.of(bea.getObjectId())))
                .build(), Query.ResultType.OBJECTS);
        alsConversations.get(0).send(LayerTypingIndicatorListener.TypingIndicator.STARTED);
        assertEquals("Al is typing", ((TextView) beaChat.findViewById(R.id.chat_typing)).getText().toString());
    }
}
