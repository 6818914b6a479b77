/*
 * Holds one entry of a TotalBeen list: a datetime, a value and a total price. All three are kept
 * as strings with plain getters and setters, so arithmetic on value or price needs parsing first.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class TotalChildrenBeen implements Serializable {
    private String datetime;
    private String value;
    private String totalPrice;

    public String getDatetime() {
        return datetime;
    }

    public String getValue() {
        return value;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
