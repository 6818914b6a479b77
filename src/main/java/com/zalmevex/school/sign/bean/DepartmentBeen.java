/*
 * Holds one page of a server reply: a status string, an error message, a next-page flag and a list
 * of Major entries, each carrying its own list of SystemData classes.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;
import java.util.List;

public class DepartmentBeen implements Serializable {
    private String status;//00 成功，01 失败
    private String errMsg;//错误信息，status为01的时候会有错误提示
    private String hasNext;//是否有下一页，0没有，1有下一页
    /**
     * No initializer, so the list stays null until setData runs.
     */
    private List<Major> data;

    public String getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getHasNext() {
        return hasNext;
    }

    public List<Major> getData() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setHasNext(String hasNext) {
        this.hasNext = hasNext;
    }

    public void setData(List<Major> data) {
        this.data = data;
    }
}
