/*
 * A floor entry in the floor-selection grid, holding a display label and a checked flag.
 * HydropowerStatisticsActivty builds these and flips the flag from its checkboxes.
 */
package com.zalmevex.school.map.energyconsumption;

import java.io.Serializable;

public class FloorBeen implements Serializable {
    private String floor;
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
