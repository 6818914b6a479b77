/*
 * Describes one receiver of a work report: id, display name, head image reference and read flag.
 * It is Serializable, and each field is stored and returned unchanged.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A receiver of a report; is_read 1 once they have opened it. */
public class ReportRecevier implements Serializable {
    private String receiver_id;
    private String receiver_name;
    /**
     * Image reference kept as a string exactly as given; nothing here loads or checks it.
     */
    private String receiver_head_img;
    /**
     * Int that reads 0 until set, which under the class comment's rule means not yet opened.
     */
    private int is_read;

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

    public String getReceiver_head_img() {
        return receiver_head_img;
    }

    public void setReceiver_head_img(String receiver_head_img) {
        this.receiver_head_img = receiver_head_img;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
