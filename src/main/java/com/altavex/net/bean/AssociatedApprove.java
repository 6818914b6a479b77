/*
 * Describes one request that can be linked to another: its id, content, type name, number and
 * creation time as strings, plus two screen-state flags. Every field is read and written through a
 * plain getter and setter.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** An approval request that another request can be related to, as the related-approvals list returns it. A row starts folded (only its header shown). */
public class AssociatedApprove implements Serializable {
    private String audit_id;
    private String audit_content;
    private String audit_type_name;
    private String audit_no;
    private String created_time;
    /**
     * Initialised to true, so a row built through the constructor starts folded; a source that
     * carries is_fold can still override this through setIs_fold.
     */
    private boolean is_fold = true;
    /**
     * is_checked starts false, so no row is selected until it is set; it changes independently of
     * is_fold.
     */
    private boolean is_checked;

    public String getAudit_id() {
        return audit_id;
    }

    public void setAudit_id(String audit_id) {
        this.audit_id = audit_id;
    }

    public String getAudit_content() {
        return audit_content;
    }

    public void setAudit_content(String audit_content) {
        this.audit_content = audit_content;
    }

    public String getAudit_type_name() {
        return audit_type_name;
    }

    public void setAudit_type_name(String audit_type_name) {
        this.audit_type_name = audit_type_name;
    }

    public String getAudit_no() {
        return audit_no;
    }

    public void setAudit_no(String audit_no) {
        this.audit_no = audit_no;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public boolean isIs_fold() {
        return is_fold;
    }

    public void setIs_fold(boolean is_fold) {
        this.is_fold = is_fold;
    }

    public boolean isIs_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }
}
