/*
 * Holds one row of an approval list: the request's ids, type, text, the requester's name and head
 * image, the creation time and a status code, each behind a plain getter and setter. It is
 * Serializable, so a row can be handed on whole where Java serialization is used.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A row of the approval lists: the request, its requester and its status (0 pending, 10 agreed, 20 refused, 30 cancelled). */
public class ApproveItem implements Serializable {
    private String audit_id;
    private String audit_type_id;
    private String audit_type_name;
    private String audit_content;
    private String u_name;
    private String u_head_img;
    /**
     * created_time is text, so sorting rows by it compares strings, not times.
     */
    private String created_time;
    /**
     * Not validated: a value outside the listed codes is stored as is, and an unset status reads
     * 0, the pending code.
     */
    private int status;

    public String getAudit_id() {
        return audit_id;
    }

    public void setAudit_id(String audit_id) {
        this.audit_id = audit_id;
    }

    public String getAudit_type_id() {
        return audit_type_id;
    }

    public void setAudit_type_id(String audit_type_id) {
        this.audit_type_id = audit_type_id;
    }

    public String getAudit_type_name() {
        return audit_type_name;
    }

    public void setAudit_type_name(String audit_type_name) {
        this.audit_type_name = audit_type_name;
    }

    public String getAudit_content() {
        return audit_content;
    }

    public void setAudit_content(String audit_content) {
        this.audit_content = audit_content;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getU_head_img() {
        return u_head_img;
    }

    public void setU_head_img(String u_head_img) {
        this.u_head_img = u_head_img;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
