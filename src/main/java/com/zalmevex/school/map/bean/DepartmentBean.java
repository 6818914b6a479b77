/*
 * Carries four string properties (parentDeptname, icon, pid and searchIcon), each read and written
 * through a plain getter and setter with no validation. Because it is Serializable, it can be
 * written whole by Java serialization.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class DepartmentBean implements Serializable {
    private String parentDeptname;

    private String icon;

    private String pid;

    private String searchIcon;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSearchIcon() {
        return searchIcon;
    }

    public void setSearchIcon(String searchIcon) {
        this.searchIcon = searchIcon;
    }

    public String getParentDeptname() {
        return parentDeptname;
    }

    public void setParentDeptname(String parentDeptname) {
        this.parentDeptname = parentDeptname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
