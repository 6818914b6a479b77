/*
 * Holds one point category of the legend: its name and icon as plain strings.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

/**
 * 点位类别(图例)Bean
 */
public class MonitorMenuBean implements Serializable {

    private String name;
    /**
     * Stored as given; nothing here loads or checks the icon.
     */
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
