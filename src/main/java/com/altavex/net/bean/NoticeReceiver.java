/*
 * Describes one receiver of a notice by id, name and receipt status; it is Serializable so the
 * receiver list inside a serialized NoticeDetail can be written with it.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A receiver of a notice; confirm_status 1 once they have sent the receipt. */
public class NoticeReceiver implements Serializable {
    private String receiver_id;
    private String receiver_name;
    /**
     * Reads 0 until set, which under the class comment's rule counts as no receipt sent yet.
     */
    private int confirm_status;

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public int getConfirm_status() {
        return confirm_status;
    }

    public void setConfirm_status(int confirm_status) {
        this.confirm_status = confirm_status;
    }
}
