/*
 * Holds one page of reports: a next-page flag and the ReportBean rows, each stored and returned as
 * given.
 */
package com.altavex.net.bean;

import java.util.List;

/** One page of reports. */
public class ReportList {
    private int has_next_page;
    /**
     * Null until setList is called.
     */
    private List<ReportBean> list;

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }

    public List<ReportBean> getList() {
        return list;
    }

    public void setList(List<ReportBean> list) {
        this.list = list;
    }
}
