/*
 * Represents one approver's step on a request: who acts (id, name, head image), the step's status
 * code, the approver's text and time, and the next approver's name when the step was passed on.
 * Instances sit in ApproveDetail's audit_person_list, and all fields use plain getters and
 * setters.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** One approver of a request: status 0 pending, 10 agreed, 20 refused, 40 passed on (to next_executer_name). */
public class AuditPerson implements Serializable {
    private String executer_id;
    private String executer_name;
    private String executer_head_img;
    /**
     * Unchecked int: any value is kept, and an unset status reads 0, the pending code.
     */
    private int status;
    /**
     * This text belongs to this approver's step and is separate from the request's own
     * audit_content in ApproveDetail.
     */
    private String audit_content;
    private String audit_time;
    /**
     * The class comment ties this field to status 40, but nothing enforces that pairing, so it may
     * be null or set for any status.
     */
    private String next_executer_name;

    public String getExecuter_id() {
        return executer_id;
    }

    public void setExecuter_id(String executer_id) {
        this.executer_id = executer_id;
    }

    public String getExecuter_name() {
        return executer_name;
    }

    public void setExecuter_name(String executer_name) {
        this.executer_name = executer_name;
    }

    public String getExecuter_head_img() {
        return executer_head_img;
    }

    public void setExecuter_head_img(String executer_head_img) {
        this.executer_head_img = executer_head_img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAudit_content() {
        return audit_content;
    }

    public void setAudit_content(String audit_content) {
        this.audit_content = audit_content;
    }

    public String getAudit_time() {
        return audit_time;
    }

    public void setAudit_time(String audit_time) {
        this.audit_time = audit_time;
    }

    public String getNext_executer_name() {
        return next_executer_name;
    }

    public void setNext_executer_name(String next_executer_name) {
        this.next_executer_name = next_executer_name;
    }
}
