/*
 * Holds one floor label together with a flag for whether that floor is currently chosen, set
 * through either constructor or the setters.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

/**
 * 楼层及其选中状态
 */
public class FloorBeen implements Serializable{

    private String floor;
    /**
     * Defaults to false when the no-argument constructor is used.
     */
    private boolean chose;

    public FloorBeen(String floor, boolean chose) {
        this.floor = floor;
        this.chose = chose;
    }

    public FloorBeen() {
    }

    public String getFloor() {
        return floor;
    }

    public boolean isChose() {
        return chose;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setChose(boolean chose) {
        this.chose = chose;
    }
}
