/*
 * A course name with its courseware files. CouseDownLoadAdapter shows it as a group, uses the name
 * as the course's folder on the device, and treats a null cwdata as empty.
 */
package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * A course and its courseware.
 */
public class FileChildBean {
    private String name;
    private List<FilleContent> cwdata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FilleContent> getCwdata() {
        return cwdata;
    }

    public void setCwdata(List<FilleContent> cwdata) {
        this.cwdata = cwdata;
    }
}
