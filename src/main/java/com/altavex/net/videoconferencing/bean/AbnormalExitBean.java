package com.altavex.net.videoconferencing.bean;

import java.io.Serializable;

/**
 * getabnormalexit's reply: the meeting account the user still holds (user_id "" when none), with
 * host_status 1 when the user hosts the meeting; is_encrypt is the join screen's mode (0 convene,
 * 1 join).
 */
public class AbnormalExitBean implements Serializable {

    private int code;
    private String msg;
    private int is_encrypt;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getIs_encrypt() {
        return is_encrypt;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String user_id;
        private int host_status;
        private String password;
        private String register_account;

        public String getUser_id() {
            return user_id;
        }

        public int getHost_status() {
            return host_status;
        }

        public String getPassword() {
            return password;
        }

        public String getRegister_account() {
            return register_account;
        }
    }
}
