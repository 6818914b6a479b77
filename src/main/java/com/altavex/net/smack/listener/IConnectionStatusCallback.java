package com.altavex.net.smack.listener;

import com.altavex.net.smack.SmackImpl;

/**
 * Told when the XMPP connection changes state.
 */
public interface IConnectionStatusCallback {

    void connectionStatusChanged(SmackImpl.ConnectState connectedState, String reason);
}
