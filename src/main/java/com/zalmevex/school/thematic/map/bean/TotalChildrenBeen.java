/*
 * Holds one chart data point: a datetime label, a value and a total price, each kept as a string.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

/**
 * 图表统计数据项bean
 */

public class TotalChildrenBeen implements Serializable{

    private String datetime;

    /**
     * The numeric fields are stored as strings, so callers parse them before computing with them.
     */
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
