/*
 * Builds the smallest subclass of BaseService and checks that notifyClient posts a notification
 * titled with the sender's name, whose content intent opens StartActivity.
 */
package com.altavex.net.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.altavex.net.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    /** The smallest service of this kind: BaseService has no abstract member. */
    static class ChatService extends BaseService {
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheApp() {
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        // Arguments are a jid, a display name, a message text and a flag; the name becomes the
        // notification's content title.
        service.notifyClient("lina@campus.example", "李娜", "明天开会", true);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification the shadow NotificationManager recorded is the one this call
        // posted.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("李娜", shadowOf(shown).getContentTitle());
        assertEquals(StartActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
