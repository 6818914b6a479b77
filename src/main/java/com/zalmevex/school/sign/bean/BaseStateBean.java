package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * A reply of the sign service: status "00" on success, else errMsg; hasNext "0" on the last page.
 */
public class BaseStateBean<T> {
    private String status;
    private String errMsg;
    private String hasNext;
    private List<T> data;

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
}
