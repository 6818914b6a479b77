/*
 * One labelled line: paramname is the label and paramvalue its text. CensusDetailState keeps a
 * list of these as detail.
 */
package com.zalmevex.school.sign.bean;

/**
 * A name/value line of a session's details.
 */
public class MySignListBean {
    private String paramname;
    private String paramvalue;

    public String getParamname() {
        return paramname;
    }

    public void setParamname(String paramname) {
        this.paramname = paramname;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }
}
