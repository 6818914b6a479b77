package com.altavex.net.bean;

import java.io.Serializable;

/**
 * A pushed message: its kind (msg_type), the item it is about (target_id), whether it was read, and
 * the title, text and time it shows with.
 */
public class Notification implements Serializable {
    private String target_id;
    private int msg_type;
    private int is_read;
    private String msg_title;
    private String msg_content;
    private String created_time;

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getCreated_time() {
        return created_time;
    }
}
