package com.altavex.net.smack;

/**
 * A failure of the XMPP connection or login.
 */
public class XXException extends Exception {

    public XXException(String message, Throwable cause) {
        super(message, cause);
    }
}
