/*
 * Holds the courseware reply's status, errMsg and hasNext as plain strings, with its items as a
 * list of FileChildBean.
 */
package com.zalmevex.school.sign.utils;

import com.zalmevex.school.sign.bean.FileChildBean;
import java.util.List;

/**
 * The courseware reply.
 */
public class FileDownload {
    private String status;
    private String errMsg;
    /**
     * hasNext is text, not a boolean, so callers must compare the string itself.
     */
    private String hasNext;
    private List<FileChildBean> data;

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

    public List<FileChildBean> getData() {
        return data;
    }

    /**
     * The list is stored by reference and null stays null, so check getData() before iterating it.
     */
    public void setData(List<FileChildBean> data) {
        this.data = data;
    }
}
