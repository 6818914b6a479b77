/*
 * Pairs a name with a chengji string. Both are set by the constructor and can be changed by
 * setters, and toString prints them as TestBean21{name='…', chengji='…'}.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class TestBean21 implements Serializable{
    //成绩
    private String chengji;
    //名字
    private String name;

    /**
     * Takes the name first and chengji second, the reverse of the order in which the fields are
     * declared.
     */
    public TestBean21(String name, String chengji) {
        this.name = name;
        this.chengji = chengji;
    }

    public String getName() {
        return name;
    }

    public String getChengji() {
        return chengji;
    }

    public void setChengji(String chengji) {
        this.chengji = chengji;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "TestBean21{" +
                "name='" + name + '\'' +
                ", chengji='" + chengji + '\'' +
                '}';
    }
}
