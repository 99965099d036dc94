/*
 * Feeds a ListView with one row per Layer conversation, showing the other participant's name,
 * profile picture and last message text. getView inflates or recycles a row, points the shared
 * rowHolder at it and calls populate. populate fills the message line at once and then loads the
 * other user from Parse in the background. populateData takes the picture from the weakly held
 * bitmap cache when it is there, and otherwise downloads it. Tapping a row opens ChatActivity with
 * the conversation's participant ids.
 */
package com.lanvovan.rideshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.R;
import com.lanvovan.rideshare.common.activity.ChatUserList;
import com.lanvovan.rideshare.common.activity.chat.ChatActivity;
import com.lanvovan.rideshare.util.ImageUtil;
import com.lanvovan.rideshare.util.RoundedCornersDrawable;
import com.lanvovan.rideshare.util.StringUtil;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.MessagePart;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatUserListAdapter extends BaseAdapter {

    private List<Conversation> conversations = new ArrayList<>();
    /**
     * The signed-in user, read once when the adapter is built; getTheOtherUserId removes this
     * user's id from each conversation.
     */
    private final ParseUser parseUser = ParseUser.getCurrentUser();
    private static final String TAG = "ChatList";
    private ChatUserList context;
    /**
     * Static, and set again by each constructor from the given activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Points to the holder of the row most recently bound in getView. populate hands it on to its
     * callbacks, so each writes to its own row.
     */
    private static ChatUserListRowHolder rowHolder = null;
    /**
     * Held weakly; populateData reads it through get on each bind.
     */
    private WeakReference<LruCache<String, Bitmap>> cache;

    public ChatUserListAdapter(ChatUserList resultsActivity, List<Conversation> conversations, WeakReference<LruCache<String, Bitmap>> cache) {
        this.context = resultsActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.conversations = conversations;
        this.cache = cache;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for an empty list instead of indexing it.
        if (conversations == null || conversations.size() == 0) {
            return null;
        } else {
            return conversations.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A new row gets a holder stored as its tag; a recycled row reuses the holder from its tag
        // instead of calling findViewById again.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.chat_user_list_row, null);
            rowHolder = new ChatUserListRowHolder();
            rowHolder.chat_person_name = (TextView) vi.findViewById(R.id.chat_person_name);
            rowHolder.last_conversation_line = (TextView) vi.findViewById(R.id.last_conversation_line);
            rowHolder.chat_profilePicturePreview = (ImageView) vi.findViewById(R.id.chat_profilePicturePreview);
            vi.setTag(rowHolder);
        } else {
            rowHolder = (ChatUserListRowHolder) vi.getTag();
        }

        populate(conversations.get(position));

        vi.setClickable(true);

        // The listener is replaced on each bind and captures this position; it reads the
        // conversation at click time.
        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Conversation conversation = conversations.get(position);
                ArrayList<String> participants = new ArrayList<>(conversation.getParticipants());
                Intent intent = new Intent(context, ChatActivity.class);
                // ChatActivity receives the participant ids under the participants key, with
                // request code 0.
                intent.putStringArrayListExtra("participants", participants);

                context.startActivityForResult(intent, 0);
            }
        });
        return vi;

    }

    private void populate(Conversation conversation) {
        // Copies the shared holder into a final local, so the async callbacks keep this row's
        // holder even after getView rebinds rowHolder.
        final ChatUserListRowHolder holder = rowHolder;
        String theOtherUserId = getTheOtherUserId(conversation);
        // A conversation with no message yet shows an empty line.
        List<MessagePart> messageParts = conversation.getLastMessage() == null ? null : conversation.getLastMessage().getMessageParts();
        String lastMessage = convertToString(messageParts);
        holder.last_conversation_line.setText(lastMessage);
        if (!StringUtil.isEmpty(theOtherUserId)) {
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            // Loads the other participant by object id; on failure user is null and populateData
            // does nothing.
            query.getInBackground(theOtherUserId, new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    populateData(user, holder);
                }
            });
        } else {
            Log.e(TAG, "Failed to find user for conversation: " + conversation.getId());
        }
    }
    private void populateData(ParseUser user, final ChatUserListRowHolder holder) {
        if (user != null) {
            LruCache<String, Bitmap> theCache = cache.get();
            String userId = user.getObjectId();
            String name = user.getString("name");
            holder.chat_person_name.setText(name);
            if (!StringUtil.isEmpty(userId)) {
                // A cached bitmap is shown at once through a rounded drawable; otherwise the
                // profile_pic file is downloaded and ImageUtil loads it at 100 by 100.
                if (theCache.contains(userId)) {
                    RoundedCornersDrawable drawable = new RoundedCornersDrawable(context.getResources(), theCache.get(userId));
                    holder.chat_profilePicturePreview.setImageDrawable(drawable);
                } else {
                    ParseFile pf = user.getParseFile("profile_pic");
                    if (pf != null) {
                        pf.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                // A missing or empty download leaves the image as it is.
                                if (data != null && data.length > 0) {
                                    ImageUtil.loadImage(context, data, 100, 100, holder.chat_profilePicturePreview);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private String convertToString(List<MessagePart> messageParts) {
        StringBuilder sb = new StringBuilder();
        // A null or empty part list gives an empty line.
        if (messageParts == null || messageParts.size() == 0) {
            return "";
        }
        for (MessagePart mp : messageParts) {
            byte[] data = mp.getData();
            if (data != null && data.length > 0) {
                // Decodes each part with the platform default charset and joins the parts with
                // nothing between, so parts "Hi" and " there" give "Hi there"; empty parts are
                // skipped.
                String current = new String(data);
                sb.append(current);
            }
        }
        return sb.toString();
    }

    private String getTheOtherUserId(Conversation conversation) {
        List<String> participants = conversation.getParticipants();
        // Only two-person conversations resolve; any other count logs and returns null.
        if (participants.size() != 2) {
            if (participants == null) {
                Log.e(TAG, "participant list is null");
            } else {
                Log.e(TAG, "Invalid number of participants " + participants.size());
            }
            return null;
        }
        // Copies the participants so that removing the signed-in user does not change the
        // conversation's list.
        List<String> chatters = new ArrayList<>();
        chatters.addAll(participants);
        String parseUserId = parseUser.getObjectId();
        // Removes only the first match. For [me, u2] this leaves [u2] and returns u2; if neither
        // id is mine, two ids remain and the method returns null.
        chatters.remove(parseUserId);
        if (chatters.size() > 1 || chatters.isEmpty()) {
            Log.e(TAG, "*Invalid number of participants " + participants.size());
            return null;
        }

        return chatters.get(0);
    }

}
