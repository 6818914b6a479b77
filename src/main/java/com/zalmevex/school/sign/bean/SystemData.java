/*
 * Pairs a class code with its class name; Major keeps a list of these for each course.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;

public class SystemData implements Serializable {
    /**
     * Both fields stay null until set.
     */
    private String classcode;//班级code
    private String classname;//班级名称

    public String getClasscode() {
        return classcode;
    }

    public String getClassname() {
        return classname;
    }

    public void setClasscode(String classcode) {
        this.classcode = classcode;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
