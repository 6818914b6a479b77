/*
 * Serializable record for one sign-in point: a launch id, a promoter key and value pair, a name
 * key and value pair, and a room string. Each field has a plain getter and setter with no checks.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;

public class SingnAdressBean implements Serializable {
    private String launchid;//发起的教师开课主题id
    private String promoterkey;//签到对象id 教师?
    private String promotervalue;//教师名字
    private String namekey;//ibeacons签到点id
    private String namevalue;//ibeacons 名字
    /**
     * Unlike the paired key and value fields, room is a single free string; like every field here
     * it stays null until its setter runs.
     */
    private String room;

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getLaunchid() {
        return launchid;
    }

    public void setLaunchid(String launchid) {
        this.launchid = launchid;
    }

    public String getPromoterkey() {
        return promoterkey;
    }

    public void setPromoterkey(String promoterkey) {
        this.promoterkey = promoterkey;
    }

    public String getPromotervalue() {
        return promotervalue;
    }

    public void setPromotervalue(String promotervalue) {
        this.promotervalue = promotervalue;
    }

    public String getNamekey() {
        return namekey;
    }

    public void setNamekey(String namekey) {
        this.namekey = namekey;
    }

    public String getNamevalue() {
        return namevalue;
    }

    public void setNamevalue(String namevalue) {
        this.namevalue = namevalue;
    }
}
