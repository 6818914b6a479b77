/*
 * Pairs an electricity reading with a water reading, both kept as unparsed strings. It is
 * Serializable, and callers convert the values themselves before any arithmetic.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * Electricity and water used in one period.
 */
public class HydropowerBeen implements Serializable {
    private String electricValue;
    private String waterValue;

    public String getElectricValue() {
        return electricValue;
    }

    public void setElectricValue(String electricValue) {
        this.electricValue = electricValue;
    }

    public String getWaterValue() {
        return waterValue;
    }

    public void setWaterValue(String waterValue) {
        this.waterValue = waterValue;
    }
}
