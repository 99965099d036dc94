/*
 * End-to-end chat test against the local backend with three users: Al writes to Bea through the
 * app's chat client while a second client plays Al's other device. It checks message lines, the
 * conversation list's names and last lines, and the typing line on Bea's screen.
 */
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

    /**
     * The app's shared chat client from RideShare, the one the screens use.
     */
    private static LayerClient chat() {
        return ((RideShare) RuntimeEnvironment.getApplication()).getLayerClient();
    }

    /** Logs the user in and connects the chat client, as SplashActivity does after a login. */
    private static void logIn(ParseUser user) throws Exception {
        // The previous user's chat session is ended before the Parse login, so the chat identity,
        // which RideShare takes from the current Parse user, can follow the new login.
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
            // The list must hold exactly these lines in this order; the wait retries until it
            // does.
            if (messages.getAdapter().getCount() != lines.length) return false;
            for (int i = 0; i < lines.length; i++) {
                if (!lines[i].equals(messages.getAdapter().getItem(i))) return false;
            }
            return true;
        });
    }

    /** The conversation rows, all bound before any name has loaded, once every name has. */
    private static View[] rows(ChatUserList list) {
        ListView conversations = (ListView) list.findViewById(R.id.converstations_list);
        View[] rows = new View[conversations.getAdapter().getCount()];
        // All rows are bound with fresh views before any wait, so names arriving later must still
        // reach rows bound earlier.
        for (int i = 0; i < rows.length; i++) rows[i] = conversations.getAdapter().getView(i, null, conversations);
        for (View row : rows) Wait.until("name", () -> ((TextView) row.findViewById(R.id.chat_person_name)).length() > 0);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void twoUsersExchangeMessagesAndSeeTheConversationListed() throws Exception {
        ParseUser bea = Backend.signUp("Bea");
        ParseUser cy = Backend.signUp("Cy");
        ParseUser al = Backend.signUp("Al");
        logIn(al);
        // The "from" extra gives the chat partner, Bea.
        ChatActivity alChat = Ui.open(ChatActivity.class, new Intent().putExtra("from", bea.getObjectId()));
        say(alChat, "hello");
        shows(alChat, "Al: hello");
        // Al, on another device, opens a conversation with Cy and writes nothing yet.
        LayerClient alsPhone = LayerClient.newInstance(RuntimeEnvironment.getApplication());
        alsPhone.registerAuthenticationListener((client, nonce) -> client.answerAuthenticationChallenge(al.getObjectId()));
        alsPhone.authenticate();
        // A conversation with no messages, which the list must still show with an empty last line.
        alsPhone.newConversation(List.of(cy.getObjectId()));
        View[] alRows = rows(Ui.open(ChatUserList.class, new Intent()));
        // Rows come in this order: the conversation with Bea, then the empty one with Cy.
        assertEquals("Bea", text(alRows[0], R.id.chat_person_name));
        assertEquals("hello", text(alRows[0], R.id.last_conversation_line));
        assertEquals("Cy", text(alRows[1], R.id.chat_person_name));
        assertEquals("", text(alRows[1], R.id.last_conversation_line));

        logIn(bea);
        ChatUserList beaList = Ui.open(ChatUserList.class, new Intent());
        View beaRow = rows(beaList)[0];
        assertEquals("Al", text(beaRow, R.id.chat_person_name));
        // Tapping Bea's row must start ChatActivity for the conversation with Al.
        beaRow.performClick();
        ChatActivity beaChat = Ui.open(ChatActivity.class, Ui.started(beaList, ChatActivity.class));
        shows(beaChat, "Al: hello");
        say(beaChat, "hi Al");
        shows(beaChat, "Al: hello", "Bea: hi Al");

        // Al types on the other device: Bea's screen says so.
        List<Conversation> alsConversations = alsPhone.executeQuery(Query.builder(Conversation.class)
                .predicate(new Predicate(Conversation.Property.PARTICIPANTS, Predicate.Operator.IN, List.of(bea.getObjectId())))
                .build(), Query.ResultType.OBJECTS);
        alsConversations.get(0).send(LayerTypingIndicatorListener.TypingIndicator.STARTED);
        // Checked straight after the send, with no wait.
        assertEquals("Al is typing", ((TextView) beaChat.findViewById(R.id.chat_typing)).getText().toString());
    }
}
