package com.altavex.net.bean;

/** A pushed notification as the message body carries it: {"data": {...}}. */
public class IQnotification {
    private Notification data;

    public Notification getData() {
        return data;
    }
}
