/*
 * Carries one string addressed to a single child row inside one group of a two-level list.
 * CouseDownLoadActivity casts handler message objects to this type and writes contents into that
 * row.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;

public class RecordBeen implements Serializable {

    private int groupPosition;// 第几组

    private int childPosition;// 第几条

    private String contents;// 数据

    /**
     * Arguments come in group, child, contents order.
     */
    public RecordBeen(int groupPosition, int childPosition, String contents) {
        this.childPosition = childPosition;
        this.contents = contents;
        this.groupPosition = groupPosition;
    }

    /**
     * Leaves both positions at 0, which addresses the first child of the first group, and contents
     * null.
     */
    public RecordBeen(){

    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public String getContents() {
        return contents;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
