package com.zalmevex.school.map.bean;

/**
 * One line of a chat: its text, time, and whether it was received (0) or sent (1).
 */
public class ChatInfo {
    public String content;
    public int fromOrTo;
    public String time;
}
