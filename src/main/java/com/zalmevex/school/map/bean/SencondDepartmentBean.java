/*
 * Holds a single organization id string, read and written through its getter and setter.
 */
package com.zalmevex.school.map.bean;

/**
 * A department under a parent department.
 */
public class SencondDepartmentBean {
    private String organizationid;

    public String getOrganizationid() {
        return organizationid;
    }

    public void setOrganizationid(String organizationid) {
        this.organizationid = organizationid;
    }
}
