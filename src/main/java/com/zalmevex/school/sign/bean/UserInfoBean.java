package com.zalmevex.school.sign.bean;

import java.io.Serializable;

/**
 * The signed-in user of the sign screens (ACache "userInfo"): usercode is the teacher code or the
 * student number, usertype "1" student, "2" teacher.
 */
public class UserInfoBean implements Serializable {
    private final String username;
    private final String usercode;
    private final String usertype;

    public UserInfoBean(String username, String usercode, String usertype) {
        this.username = username;
        this.usercode = usercode;
        this.usertype = usertype;
    }

    public String getUsername() {
        return username;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUsertype() {
        return usertype;
    }
}
