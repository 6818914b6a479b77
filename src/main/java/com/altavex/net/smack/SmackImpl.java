package com.altavex.net.smack;

import android.app.Service;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The XMPP connection that receives pushed notices. The server is a setting; its default is a
 * placeholder host.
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

    public void openConnection(Service service) throws XXException {
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(domain)
                    .setHost(host)
                    .setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build();
            connection = new XMPPTCPConnection(config);
            connection.connect();
        } catch (Exception e) {
            throw new XXException("connection failed", e);
        }
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isAuthenticated();
    }

    public void login(String account, String password) throws XXException {
        try {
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
