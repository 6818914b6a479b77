/*
 * Carries one work report for both the list row and the detail view: id, author, kind, title,
 * content, time and receivers. Fields never set stay null (strings and the list) or 0 (type), so a
 * bean filled only with list-row data returns null from getContent and getReceiver_list.
 */
package com.altavex.net.bean;

import java.util.List;

/** A work report: a row of the report lists, and with its content and receivers the detail. */
public class ReportBean {
    private String report_id;
    private String u_id;
    private String u_name;
    /** 1 day, 2 week, 3 month, 4 work summary (StoreConsts.mReportFilter2). */
    private int type;
    private String title;
    private String content;
    /**
     * Time kept as text; nothing in this bean parses or checks it.
     */
    private String created_time;
    /**
     * Null until setReceiver_list runs; getReceiver_list returns this same list, so a caller that
     * adds or removes receivers changes the bean.
     */
    private List<ReportRecevier> receiver_list;

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public List<ReportRecevier> getReceiver_list() {
        return receiver_list;
    }

    public void setReceiver_list(List<ReportRecevier> receiver_list) {
        this.receiver_list = receiver_list;
    }
}
