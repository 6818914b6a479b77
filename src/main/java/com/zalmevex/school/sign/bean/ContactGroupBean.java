/*
 * The top of the meeting members reply: status and errMsg describe the outcome, and data lists
 * departments, each a ContactChildBean with its people.
 */
package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * The meeting members reply.
 */
public class ContactGroupBean {
    private String status;
    private String errMsg;
    private List<ContactChildBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public List<ContactChildBean> getData() {
        return data;
    }

    public void setData(List<ContactChildBean> data) {
        this.data = data;
    }
}
