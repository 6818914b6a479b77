package com.altavex.net.frament;

import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.StandInTestBase;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.service.NoticeService;
import com.altavex.net.smack.SmackImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Messages tab and the notifications the office server pushes over XMPP. */
public class MsgTest extends StandInTestBase {

    @Before
    public void signIn() {
        AppLoader.getInstance().setmUserInfo(JSON.toJavaObject(server.find("users", "login_id", "zhangwei"), UserInfo.class));
        SmackImpl.port = server.xmppPort;
    }

    /** Another user's request to the office API (form fields as name, value pairs). */
    static void post(String key, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://oa.campus.example/v1/app/" + key).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    static ServiceController<NoticeService> noticeService(String account, String password) {
        ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class,
                new Intent().putExtra("account", account).putExtra("password", password)).create().startCommand(0, 1);
        waitFor(() -> ReflectionHelpers.getField(service.get(), "mConnectingThread") == null);
        return service;
    }

    static int stored(String where) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void noticeServiceKeepsPushesUntilLogout() throws Exception {
        ServiceController<NoticeService> service = noticeService("zhangwei", "123456");
        assertTrue(SmackImpl.getInstance().isAuthenticated());
        post("addworkreport", "u_id", "u1002", "u_name", "李娜", "title", "本周工作", "content", "完成教案", "type", "2",
                "receiver_list", "[{\"user_id\":\"u1001\",\"user_name\":\"张伟\"}]");
        waitFor(() -> stored("user_id = 'u1001' AND read = 0 AND type = 151 AND jid = 'r3'") == 1);
        service.destroy();
        assertFalse(SmackImpl.getInstance().isAuthenticated());
    }

    @Test
    public void wrongPasswordLogsNothingIn() {
        noticeService("zhangwei", "wrong");
        assertFalse(SmackImpl.getInstance().isAuthenticated());
    }
}
