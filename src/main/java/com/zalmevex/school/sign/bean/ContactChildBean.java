/*
 * A department name with its people in detail, each a ContactListBean. ContactGroupBean lists
 * these as its data.
 */
package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * A department and its people.
 */
public class ContactChildBean {
    private String name;
    private List<ContactListBean> detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ContactListBean> getDetail() {
        return detail;
    }

    public void setDetail(List<ContactListBean> detail) {
        this.detail = detail;
    }
}
