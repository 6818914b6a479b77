package com.altavex.net.bean;

/** A notice approval's detail: the request and the notice's title. */
public class ApproveNoticeDetail extends ApproveDetail {
    private String audit_title;

    public String getAudit_title() {
        return audit_title;
    }

    public void setAudit_title(String audit_title) {
        this.audit_title = audit_title;
    }
}
