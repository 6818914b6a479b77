package com.zalmevex.yb.welcome.mydorm.bean;

import java.util.List;

/**
 * A room's details: its photos (paths under the welcome service), fee rule and equipment.
 */
public class PicEntity {
    public List<String> roomImg;
    public String feeRule;
    public String roomEquipmentInfo;

    public List<String> getRoomImg() {
        return roomImg;
    }

    public String getFeeRule() {
        return feeRule;
    }

    public String getRoomEquipmentInfo() {
        return roomEquipmentInfo;
    }
}
