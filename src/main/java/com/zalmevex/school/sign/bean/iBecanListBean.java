/*
 * Serializable entry holding a beacon id, a name and a room id as plain strings, each with a
 * getter and setter and no validation.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;

public class iBecanListBean implements Serializable{
    private String beaconid;//分组id
    private String name;//分组名称
    /**
     * Null until setRoomid runs, like the other fields.
     */
    private String roomid;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getBeaconid() {
        return beaconid;
    }

    public void setBeaconid(String beaconid) {
        this.beaconid = beaconid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
