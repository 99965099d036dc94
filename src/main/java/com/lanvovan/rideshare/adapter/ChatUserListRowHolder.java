/*
 * Caches one chat row's views in its tag so recycled rows skip lookups.
 */
package com.lanvovan.rideshare.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ChatUserListRowHolder {
    ImageView chat_profilePicturePreview;
    public TextView chat_person_name;
    public TextView last_conversation_line;
}
