/*
 * Gathers one notice's detail for its screen: text, publisher, the two receipt flags, the
 * receivers and the attachments. Every field has a getter and setter that store and return the
 * value unchanged. It implements Serializable, so a whole detail can go through Java serialization
 * together with its two lists.
 */
package com.altavex.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One notice as its detail screen shows it: content (HTML), the publisher u_id/u_name, its receivers,
 * its attachments, is_confirm 1 when a receipt is asked, user_confirm 1 while the user still owes one.
 */
public class NoticeDetail implements Serializable {
    private String title;
    private String content;
    private String u_id;
    private String u_name;
    /**
     * Both flags read 0 until set, so an unset detail counts as asking for no receipt and as owing
     * none.
     */
    private int is_confirm;
    private int user_confirm;
    /**
     * Null until setNotice_receiver_list runs; the getter returns this same list object, not a
     * copy, so changes made through it alter this detail.
     */
    private List<NoticeReceiver> notice_receiver_list;
    /**
     * Follows the receiver list's rule: null until set, and shared with callers rather than
     * copied.
     */
    private List<Attachment> attachment_list;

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

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public int getIs_confirm() {
        return is_confirm;
    }

    public void setIs_confirm(int is_confirm) {
        this.is_confirm = is_confirm;
    }

    public int getUser_confirm() {
        return user_confirm;
    }

    public void setUser_confirm(int user_confirm) {
        this.user_confirm = user_confirm;
    }

    public List<NoticeReceiver> getNotice_receiver_list() {
        return notice_receiver_list;
    }

    public void setNotice_receiver_list(List<NoticeReceiver> notice_receiver_list) {
        this.notice_receiver_list = notice_receiver_list;
    }

    public List<Attachment> getAttachment_list() {
        return attachment_list;
    }

    public void setAttachment_list(List<Attachment> attachment_list) {
        this.attachment_list = attachment_list;
    }
}
