package com.zalmevex.school.map.bean;

/**
 * A plain reply of the campus service.
 */
public class Entity {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
