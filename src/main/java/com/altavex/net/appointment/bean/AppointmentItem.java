/*
 * One row of the appointment list as a mutable bean: every field has a getter and a setter, so
 * list code can read a row or update it in place. The read, unread-comment and follow states are
 * booleans, while the type and the status are ints.
 */
package com.altavex.net.appointment.bean;

/** A row of the appointment list. type_id: 0 meeting room, 1 venue, 2 rehearsal hall; status as on the detail. */
public class AppointmentItem {
    private String id;
    private int type_id;
    private String avatar;
    private String user_name;
    private String audit_user_name;
    private String content;
    /**
     * Unread comments and the comment total are separate fields, and nothing here keeps them
     * consistent with each other.
     */
    private boolean comm_unread;
    private int comm_count;
    private String begin_time;
    private String end_time;
    private String place;
    private boolean is_concern;
    private String created_time;
    private boolean is_read;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAudit_user_name() {
        return audit_user_name;
    }

    public void setAudit_user_name(String audit_user_name) {
        this.audit_user_name = audit_user_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isComm_unread() {
        return comm_unread;
    }

    public void setComm_unread(boolean comm_unread) {
        this.comm_unread = comm_unread;
    }

    public int getComm_count() {
        return comm_count;
    }

    public void setComm_count(int comm_count) {
        this.comm_count = comm_count;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * The boolean getter here is getIs_concern, while the read flag's getter is is_read(); callers
     * must use these exact names.
     */
    public boolean getIs_concern() {
        return is_concern;
    }

    public void setIs_concern(boolean is_concern) {
        this.is_concern = is_concern;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    /**
     * Named is_read, not isIs_read or getIs_read, unlike the getIs_concern getter above.
     */
    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    /**
     * Uses the same status codes as the detail's status.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
