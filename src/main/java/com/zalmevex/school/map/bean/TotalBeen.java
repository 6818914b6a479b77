/*
 * Wraps one page of a totals response: a status, total and current page numbers, a unit, and a
 * list of TotalChildrenBeen entries. The page numbers are strings, so they must be parsed before
 * numeric comparison; as text, "10" sorts before "9".
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;
import java.util.List;

public class TotalBeen implements Serializable {
    private String status;

    private String totalPage;

    private String currentPage;

    private String unit;

    private List<TotalChildrenBeen> data;

    public String getStatus() {
        return status;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getUnit() {
        return unit;
    }

    public List<TotalChildrenBeen> getData() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setData(List<TotalChildrenBeen> data) {
        this.data = data;
    }
}
