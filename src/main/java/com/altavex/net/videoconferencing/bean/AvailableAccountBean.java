/*
 * Holds getavailableaccount's reply: a code and a message, plus data carrying the assigned meeting
 * user id, the registered account, and separate host and join passwords.
 */
package com.altavex.net.videoconferencing.bean;

/**
 * The meeting account handed out by getavailableaccount.
 */
public class AvailableAccountBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Hosting and joining each get their own password here, whereas AbnormalExitBean's data
     * carries a single password.
     */
    public static class Data {
        private String user_id;
        private String host_password;
        private String join_password;
        private String register_account;

        public String getUser_id() {
            return user_id;
        }

        public String getHost_password() {
            return host_password;
        }

        public String getJoin_password() {
            return join_password;
        }

        public String getRegister_account() {
            return register_account;
        }
    }
}
