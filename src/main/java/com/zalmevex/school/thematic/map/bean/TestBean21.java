/*
 * Serializable pair of name and chengji strings, set together by the only constructor, changeable
 * through setters, and printed by toString as TestBean21{name='…', chengji='…'}.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

public class TestBean21 implements Serializable{

    private String name;
    private String chengji;

    /**
     * No no-argument constructor is declared, so callers must supply both values up front.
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
