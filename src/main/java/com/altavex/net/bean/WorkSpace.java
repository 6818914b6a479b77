package com.altavex.net.bean;

/** A workbench tile: its id (the index into Const's tile arrays), icon, title, description and type. */
public class WorkSpace {
    private int id;
    private int res;
    private String titile;
    private String descrepiton;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public void setDescrepiton(String descrepiton) {
        this.descrepiton = descrepiton;
    }

    public void setType(int type) {
        this.type = type;
    }
}
