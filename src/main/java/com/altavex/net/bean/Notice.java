/*
 * Carries one notice row: id, title, HTML content, creation time and a read flag, each kept as
 * given and returned unchanged by its getter.
 */
package com.altavex.net.bean;

/** A notice in the list; content is HTML, is_read 1 once the user has opened it. */
public class Notice {
    private String notice_id;
    private String title;
    private String content;
    /**
     * Kept as a string with no parsing, so its format is whatever the setter received.
     */
    private String created_time;
    /**
     * An int, not a boolean, so it reads 0 until setIs_read stores a value; only 1 means opened
     * under the class comment's rule.
     */
    private int is_read;

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
