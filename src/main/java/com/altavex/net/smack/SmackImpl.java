/*
 * Holds one shared XMPP connection, with the instance made by getInstance on first use.
 * openConnection builds a TCP connection, adds a listener that stores each incoming message as a
 * row through ChatProvider, and connects; login must follow on that same connection. logout
 * disconnects and drops it, so a later login needs openConnection again.
 */
package com.altavex.net.smack;

import android.app.Service;
import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.altavex.net.AppLoader;
import com.altavex.net.db.ChatProvider;
import com.altavex.net.db.TabConst;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The XMPP connection that receives pushed notices. The server is a setting; its default is a
 * placeholder host. A pushed notice is a message whose body is its JSON ({"data":{target_id, ...}}),
 * kept through ChatProvider for the signed-in user, unread, under the item's id (jid), type 151.
 */
public class SmackImpl {

    public enum ConnectState {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    public static String host = "im.campus.example";
    public static int port = 5222;
    public static String domain = "campus.example";

    private static SmackImpl instance;

    private XMPPTCPConnection connection;

    public static synchronized SmackImpl getInstance() {
        if (instance == null) {
            instance = new SmackImpl();
        }
        return instance;
    }

    public void openConnection(final Service service) throws XXException {
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(domain)
                    .setHost(host)
                    .setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build();
            connection = new XMPPTCPConnection(config);
            // The listener is added before connect so it is in place for the first message; Smack
            // runs it on its own threads, not the main thread.
            connection.addAsyncStanzaListener(stanza -> {
                String body = ((Message) stanza).getBody();
                ContentValues values = new ContentValues();
                values.put(TabConst.Chat.JID, JSON.parseObject(body).getJSONObject("data").getString("target_id"));
                values.put(TabConst.Chat.MESSAGE, body);
                values.put(TabConst.Chat.TYPE, 151);
                values.put(TabConst.Chat.DELIVERY_STATUS, TabConst.Chat.DS_NEW);
                values.put(TabConst.Chat.DIRECTION, TabConst.Chat.INCOMING);
                values.put(TabConst.Chat.DATE, System.currentTimeMillis());
                // The user is read when the message arrives, so each row belongs to whoever is
                // signed in at that moment.
                values.put("user_id", AppLoader.getInstance().getmUserInfo().getUser_id());
                // Inserting through the resolver lets ChatProvider notify CONTENT_URI, so open
                // message lists refresh.
                service.getContentResolver().insert(ChatProvider.CONTENT_URI, values);
            }, StanzaTypeFilter.MESSAGE);
            connection.connect();
        } catch (Exception e) {
            throw new XXException("connection failed", e);
        }
    }

    public boolean isAuthenticated() {
        // False before openConnection, after logout, and until login succeeds.
        return connection != null && connection.isAuthenticated();
    }

    public void login(String account, String password) throws XXException {
        try {
            // Before openConnection or after logout the connection is null; the resulting
            // NullPointerException is caught and rethrown as XXException.
            connection.login(account, password);
        } catch (Exception e) {
            throw new XXException("login failed", e);
        }
    }

    public boolean logout() {
        if (connection == null) {
            return false;
        }
        connection.disconnect();
        connection = null;
        return true;
    }
}
