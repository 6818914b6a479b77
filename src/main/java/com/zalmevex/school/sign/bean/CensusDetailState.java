/*
 * Holds one attendance reply: detail as name/value lines, nottodata as the people who were absent,
 * and the counts expected, ontime, late, notto and actual. The counts are kept as strings, so a
 * caller must parse them before any arithmetic.
 */
package com.zalmevex.school.sign.bean;

import java.util.List;

/**
 * Attendance of one session: its details, the people not there, and the counts.
 */
public class CensusDetailState {
    private String status;
    /**
     * Labelled lines such as time or place, shown as they are.
     */
    private List<MySignListBean> detail;
    /**
     * The absent people, each with their own running counts.
     */
    private List<CensusListBean> nottodata;
    /**
     * For example, expected "40" and actual "37" are text; nothing here derives one count from
     * another.
     */
    private String expected;
    private String ontime;
    private String late;
    private String notto;
    private String actual;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MySignListBean> getDetail() {
        return detail;
    }

    public void setDetail(List<MySignListBean> detail) {
        this.detail = detail;
    }

    public List<CensusListBean> getNottodata() {
        return nottodata;
    }

    public void setNottodata(List<CensusListBean> nottodata) {
        this.nottodata = nottodata;
    }

    public String getExpected() {
        return expected;
    }

    public void setExpected(String expected) {
        this.expected = expected;
    }

    public String getOntime() {
        return ontime;
    }

    public void setOntime(String ontime) {
        this.ontime = ontime;
    }

    public String getLate() {
        return late;
    }

    public void setLate(String late) {
        this.late = late;
    }

    public String getNotto() {
        return notto;
    }

    public void setNotto(String notto) {
        this.notto = notto;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }
}
