/*
 * Drives the private-letter, chat and own-post screens under Robolectric against the test server's
 * tables. Each test signs in first and builds an activity. It then waits on a view condition,
 * because the lists are only checked after setup. To follow a click, it reads the next started
 * intent and builds that intent's target activity. The chat helper returns only after the chat
 * list has an adapter, which the send test needs before it reads row 0.
 */
package com.zalmevex.school.map;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmevex.school.map.activity.ChatInterfaceActivity;
import com.zalmevex.school.map.activity.MessageDetailsActivity;
import com.zalmevex.school.map.activity.MyDynamicsActivity;
import com.zalmevex.school.map.activity.MyPrivateletterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LettersTest extends MapTestBase {

    private Activity chat(Intent intent) {
        Activity chat = Robolectric.buildActivity(ChatInterfaceActivity.class, intent).setup().get();
        // The chat activity is handed back only once its list has an adapter, so callers can read
        // getView(0) without hitting a null adapter.
        waitFor(() -> ((ListView) chat.findViewById(R.id.chat_list)).getAdapter() != null);
        return chat;
    }

    @Test
    public void lettersOpenTheChatWhichSends() {
        signIn();
        Activity letters = Robolectric.buildActivity(MyPrivateletterActivity.class).setup().get();
        ListView list = (ListView) letters.findViewById(R.id.list);
        // Waiting for exactly one row ties the test to the seeded conversation, whose unread
        // counter must read one before the click.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.unread_message));
        // A null view at position 0 fires the list's item listener for the first row, and the chat
        // it starts is captured as the next started intent.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(letters).getNextStartedActivity();
        assertEquals("李四", open.getStringExtra("otherName"));

        // The captured intent builds the chat, so the extras the letter list put into it are what
        // the chat reads.
        Activity chat = chat(open);
        ListView talk = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals("明天一起去图书馆吗？", text(talk.getAdapter().getView(0, null, talk), R.id.chatfrom_content));
        ((EditText) chat.findViewById(R.id.ed_meaage)).setText("好的");
        chat.findViewById(R.id.send_sms).performClick();
        // Sending appends a second row to the messages table. Index 1 is the reply, and index 0 is
        // the seeded message, which must now be marked read.
        waitFor(() -> server.table("map_messages").size() == 2);
        assertEquals("好的", server.table("map_messages").getJSONObject(1).getString("message"));
        assertEquals("20180002", server.table("map_messages").getJSONObject(1).getString("receiver"));
        assertEquals(true, server.table("map_messages").getJSONObject(0).getBooleanValue("read"));
    }

    @Test
    public void someoneWhoRefusesLettersCannotBeWritten() {
        signIn();
        Activity chat = chat(new Intent().putExtra("other", "20180003").putExtra("otherName", "王五"));
        // This recipient has letters turned off, so the chat disables its send button and puts a
        // notice into the input box.
        waitFor(() -> !chat.findViewById(R.id.send_sms).isEnabled());
        assertEquals("对方已关闭私信", ((EditText) chat.findViewById(R.id.ed_meaage)).getText().toString());
    }

    @Test
    public void myPostOpensItsDetail() {
        signIn();
        Activity mine = Robolectric.buildActivity(MyDynamicsActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The detail button sits inside the row view that getView inflates, so the click is made
        // on that row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_xiang).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(MessageDetailsActivity.class, open).setup().get();
        waitFor(() -> "101教室的投影仪修好了".equals(text(detail.getWindow().getDecorView(), R.id.message)));
        // The view counter is read only after the message text has loaded, and the detail screen
        // must still be open.
        assertEquals("浏览:2次", text(detail.getWindow().getDecorView(), R.id.see_numbers));
        assertFalse(detail.isFinishing());
    }
}
