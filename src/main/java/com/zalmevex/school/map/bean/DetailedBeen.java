/*
 * Holds one reading as four plain strings: a name, a value, its unit and a total price. Nothing is
 * parsed, so callers convert the value and price before any sum or comparison. It is Serializable,
 * and every field is a String, which already is.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * One meter's use on one floor and day.
 */
public class DetailedBeen implements Serializable {
    private String name;
    private String value;
    private String unit;
    private String totalPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
