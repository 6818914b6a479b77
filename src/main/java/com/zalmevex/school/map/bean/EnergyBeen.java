/*
 * Pairs a floor code with its list of DetailedBeen entries; MyDetailedAdapter shows the floor as a
 * group header and each entry as a child row.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;
import java.util.List;

public class EnergyBeen implements Serializable {
    private String floor;

    private List<DetailedBeen> beens;

    /**
     * Leaves both fields null, so beens must be set before an adapter counts children.
     */
    public EnergyBeen() {
    }

    public String getFloor() {
        return this.floor;
    }

    public List<DetailedBeen> getBeens() {
        return beens;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setBeens(List<DetailedBeen> beens) {
        this.beens = beens;
    }

    public EnergyBeen(String floor, List<DetailedBeen> beens) {
        this.floor = floor;
        this.beens = beens;
    }
}
