/*
 * Carries one person's name, code, major, photo and intro as strings. Because it is Serializable,
 * a whole ContactListBean can be put into an Intent or Bundle and read back on another screen.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;

/**
 * A person: teacher or student.
 */
public class ContactListBean implements Serializable {
    private String name;
    private String code;
    private String major;
    private String photo;
    private String intro;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
