/*
 * Keeps one supplement's text and creation time; it is Serializable, so it can be passed along
 * inside a serialized object.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** Text the requester added to a request after sending it. */
public class Supplement implements Serializable {
    private String content;
    /**
     * Stored as text with no parsing.
     */
    private String created_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }
}
