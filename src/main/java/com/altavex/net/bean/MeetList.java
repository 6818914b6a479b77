/*
 * Holds one page of meetings: a next-page flag and that page's Meet rows, each stored and returned
 * exactly as given.
 */
package com.altavex.net.bean;

import java.util.List;

/** One page of meetings. */
public class MeetList {
    private int has_next_page;
    /**
     * Null until setList runs; getList hands back this same list, not a copy, so edits by a caller
     * show up here.
     */
    private List<Meet> list;

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }

    public List<Meet> getList() {
        return list;
    }

    public void setList(List<Meet> list) {
        this.list = list;
    }
}
