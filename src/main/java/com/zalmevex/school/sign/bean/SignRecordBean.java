/*
 * Keeps one sign-in record as six String fields with plain getter and setter pairs; nothing is
 * parsed, so signtime stays text and isretroactive is a string, not a boolean.
 */
package com.zalmevex.school.sign.bean;

/**
 * A sign-in of the user; isretroactive "1" for a retro-sign.
 */
public class SignRecordBean {
    private String type;
    private String isretroactive;
    /**
     * Stored exactly as set, with no date parsing or format check, so any time arithmetic or
     * validation falls to the caller.
     */
    private String signtime;
    private String name;
    private String address;
    private String signstatus;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsretroactive() {
        return isretroactive;
    }

    public void setIsretroactive(String isretroactive) {
        this.isretroactive = isretroactive;
    }

    public String getSigntime() {
        return signtime;
    }

    public void setSigntime(String signtime) {
        this.signtime = signtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSignstatus() {
        return signstatus;
    }

    public void setSignstatus(String signstatus) {
        this.signstatus = signstatus;
    }
}
