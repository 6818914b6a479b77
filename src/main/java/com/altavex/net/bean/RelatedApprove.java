/*
 * Holds one related approval as three strings: the related request's id, the kind's display name
 * and the content, each stored and returned unchanged.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** An approval related to a request (audit_rela_id), with its kind and content. */
public class RelatedApprove implements Serializable {
    /**
     * Kept as a string, so no numeric check or conversion is made on the id.
     */
    private String audit_rela_id;
    private String audit_type_name;
    private String audit_content;

    public String getAudit_rela_id() {
        return audit_rela_id;
    }

    public void setAudit_rela_id(String audit_rela_id) {
        this.audit_rela_id = audit_rela_id;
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
}
