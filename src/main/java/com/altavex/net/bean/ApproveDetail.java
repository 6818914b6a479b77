/*
 * Carries what one approval request's detail screen needs: the request's identifiers and text, who
 * raised it, its status and comment count, permission flags, and lists of approvers, attachments,
 * related requests and supplements. Every field has a getter and setter that store and return the
 * value unchanged, so the object is filled field by field. Because it is Serializable, writing it
 * succeeds only if the elements of its lists are serializable too. ApproveNoticeDetail extends it
 * with the notice-only fields.
 */
package com.altavex.net.bean;

import java.io.Serializable;
import java.util.List;

/** One request as its detail screen shows it, with what the user may do with it. */
public class ApproveDetail implements Serializable {
    /**
     * audit_id identifies the request, audit_type_id and audit_type_name give its kind, and
     * audit_no is a separate text field.
     */
    private String audit_id;
    private String audit_type_id;
    private String audit_type_name;
    private String audit_no;
    private String audit_content;
    private String created_time;
    /**
     * As in ApproveItem, the u_ fields describe the requester, not the user viewing the screen.
     */
    private String u_id;
    private String u_name;
    private String u_head_img;
    /**
     * An unchecked int: any value is kept, and an unset status reads 0, the code ApproveItem gives
     * for pending, so unset and pending look the same.
     */
    private int status;
    /**
     * comm_count is 0 when never set.
     */
    private int comm_count;
    /**
     * Every boolean flag defaults to false, so a flag left unset reads as the action not being
     * offered.
     */
    private boolean is_concern;
    private boolean can_cancel_by_myself;
    private boolean can_operation;
    private boolean can_operation_leave;
    private boolean can_turn_next_audit_person;
    /**
     * The four lists stay null until set, so callers must test for null before iterating; null and
     * an empty list are different states here.
     */
    private List<AuditPerson> audit_person_list;
    private List<Attachment> attachment_list;
    private List<RelatedApprove> related_list;
    private List<Supplement> supplement_list;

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

    public String getAudit_no() {
        return audit_no;
    }

    public void setAudit_no(String audit_no) {
        this.audit_no = audit_no;
    }

    public String getAudit_content() {
        return audit_content;
    }

    public void setAudit_content(String audit_content) {
        this.audit_content = audit_content;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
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

    public String getU_head_img() {
        return u_head_img;
    }

    public void setU_head_img(String u_head_img) {
        this.u_head_img = u_head_img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getComm_count() {
        return comm_count;
    }

    public void setComm_count(int comm_count) {
        this.comm_count = comm_count;
    }

    /**
     * The getter starts with isIs because the field name itself already begins with is_.
     */
    public boolean isIs_concern() {
        return is_concern;
    }

    public void setIs_concern(boolean is_concern) {
        this.is_concern = is_concern;
    }

    public boolean isCan_cancel_by_myself() {
        return can_cancel_by_myself;
    }

    public void setCan_cancel_by_myself(boolean can_cancel_by_myself) {
        this.can_cancel_by_myself = can_cancel_by_myself;
    }

    public boolean isCan_operation() {
        return can_operation;
    }

    public void setCan_operation(boolean can_operation) {
        this.can_operation = can_operation;
    }

    public boolean isCan_operation_leave() {
        return can_operation_leave;
    }

    public void setCan_operation_leave(boolean can_operation_leave) {
        this.can_operation_leave = can_operation_leave;
    }

    public boolean isCan_turn_next_audit_person() {
        return can_turn_next_audit_person;
    }

    public void setCan_turn_next_audit_person(boolean can_turn_next_audit_person) {
        this.can_turn_next_audit_person = can_turn_next_audit_person;
    }

    public List<AuditPerson> getAudit_person_list() {
        return audit_person_list;
    }

    public void setAudit_person_list(List<AuditPerson> audit_person_list) {
        this.audit_person_list = audit_person_list;
    }

    public List<Attachment> getAttachment_list() {
        return attachment_list;
    }

    public void setAttachment_list(List<Attachment> attachment_list) {
        this.attachment_list = attachment_list;
    }

    public List<RelatedApprove> getRelated_list() {
        return related_list;
    }

    public void setRelated_list(List<RelatedApprove> related_list) {
        this.related_list = related_list;
    }

    public List<Supplement> getSupplement_list() {
        return supplement_list;
    }

    public void setSupplement_list(List<Supplement> supplement_list) {
        this.supplement_list = supplement_list;
    }
}
