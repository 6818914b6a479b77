/*
 * Response model for one appointment detail: code and msg wrap a DataEntity holding the booking
 * fields, its template rows and its approver list. Field names carry underscores because they must
 * match the JSON keys the parser fills them from. Only is_concern has a setter, so it is the one
 * value a screen can change after reading.
 */
package com.altavex.net.appointment.bean;

import java.util.List;

/**
 * The detail of one appointment (read with Gson). The can_* flags say what the viewer may do: 1
 * (or true) allowed; is_endporsen 1 means the approver must name a handler.
 */
public class AppointmentDetailEntity {
    /**
     * Result code of the whole response; this class assigns it no meaning, and callers compare it
     * themselves.
     */
    private int code;
    private String msg;
    /**
     * Stays null when the response has no data object, so callers should check code before reading
     * it.
     */
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * The booking itself plus the viewer's permissions. can_transact and is_concern are booleans,
     * while the other can_* flags are ints that callers compare with 1.
     */
    public static class DataEntity {
        private String id;
        private int type_id;
        private int is_endporsen;
        private int can_operation;
        private int can_cancel;
        private int can_turn;
        private boolean can_transact;
        private int can_invalid;
        private boolean is_concern;
        private String created_id;
        private String apply_object;
        private String place;
        private String begin_time;
        private String end_time;
        private String contact_phone;
        private String content;
        private String avatar;
        private String user_name;
        private String created_time;
        private int status;
        /**
         * Template rows in server order; null when the JSON lacks the array, so callers should
         * check it before iterating.
         */
        private List<TemplateEntity> template;
        /**
         * The approvers and handlers of this booking, each carrying its own status and remark;
         * null when the array is absent.
         */
        private List<AuditerEntity> auditer_list;

        public String getId() {
            return id;
        }

        public int getType_id() {
            return type_id;
        }

        public int getIs_endporsen() {
            return is_endporsen;
        }

        public int getCan_operation() {
            return can_operation;
        }

        public int getCan_cancel() {
            return can_cancel;
        }

        public int getCan_turn() {
            return can_turn;
        }

        public boolean isCan_transact() {
            return can_transact;
        }

        public int getCan_invalid() {
            return can_invalid;
        }

        /**
         * The getter is named is_concern rather than isIs_concern, and callers must use this exact
         * name.
         */
        public boolean is_concern() {
            return is_concern;
        }

        public String getCreated_id() {
            return created_id;
        }

        public String getApply_object() {
            return apply_object;
        }

        public String getPlace() {
            return place;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public String getContent() {
            return content;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getCreated_time() {
            return created_time;
        }

        public int getStatus() {
            return status;
        }

        public List<TemplateEntity> getTemplate() {
            return template;
        }

        public List<AuditerEntity> getAuditer_list() {
            return auditer_list;
        }

        /**
         * Changes the follow flag on this object only; nothing is sent to the server from here.
         */
        public void setIs_concern(boolean is_concern) {
            this.is_concern = is_concern;
        }
    }

    /** A template row: a field of the booking form by key (MeetName, Principal, ...). */
    public static class TemplateEntity {
        /**
         * The same keys that AppointmentLevelTwo1 tags its form fields with (MeetName, ActiveType
         * and so on); value is the text that was entered.
         */
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /** One approver or handler and what they did (statu as the detail's status codes, 40 passed on). */
    public static class AuditerEntity {
        private String user_id;
        private String user_name;
        private String avatar;
        private String sign_img;
        /**
         * Spelled statu because the field name must match the JSON key the parser fills it from.
         */
        private int statu;
        private String content;
        /**
         * The time this approver acted, as text; content holds their remark.
         */
        private String audit_time;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSign_img() {
            return sign_img;
        }

        public int getStatu() {
            return statu;
        }

        public String getContent() {
            return content;
        }

        public String getAudit_time() {
            return audit_time;
        }
    }
}
