package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * A reply of the sign service: status "00" on success, else errMsg; hasNext "0" on the last page;
 * an attendance check adds signstatus ("0" to sign in, "1" to sign out, "2" signed out) and signid.
 */
public class BaseStateBean<T> {
    private String status;
    private String errMsg;
    private String hasNext;
    private List<T> data;
    private String signstatus;
    private String signid;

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

    public String getHasNext() {
        return hasNext;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public String getSignstatus() {
        return signstatus;
    }

    public void setSignstatus(String signstatus) {
        this.signstatus = signstatus;
    }

    public String getSignid() {
        return signid;
    }

    public void setSignid(String signid) {
        this.signid = signid;
    }
}
