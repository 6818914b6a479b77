package com.altavex.net.bean;

import java.util.List;
import java.util.Map;

/**
 * A notice approval's detail: the request and the notice as the notice form sent it (title, receipt
 * flag is_confirm, receivers, and departments as {org_id, org_code}).
 */
public class ApproveNoticeDetail extends ApproveDetail {
    private String audit_title;
    private int is_confirm;
    private List<NoticeReceiver> audit_receiver_list;
    private List<Map<String, String>> audit_receiver_org_list;

    public String getAudit_title() {
        return audit_title;
    }

    public void setAudit_title(String audit_title) {
        this.audit_title = audit_title;
    }

    public int getIs_confirm() {
        return is_confirm;
    }

    public void setIs_confirm(int is_confirm) {
        this.is_confirm = is_confirm;
    }

    public List<NoticeReceiver> getAudit_receiver_list() {
        return audit_receiver_list;
    }

    public void setAudit_receiver_list(List<NoticeReceiver> audit_receiver_list) {
        this.audit_receiver_list = audit_receiver_list;
    }

    public List<Map<String, String>> getAudit_receiver_org_list() {
        return audit_receiver_org_list;
    }

    public void setAudit_receiver_org_list(List<Map<String, String>> audit_receiver_org_list) {
        this.audit_receiver_org_list = audit_receiver_org_list;
    }
}
