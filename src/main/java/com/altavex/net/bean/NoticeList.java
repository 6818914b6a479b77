/*
 * Holds one page of notices as a next-page flag and the list of Notice rows, both stored and
 * returned as given.
 */
package com.altavex.net.bean;

import java.util.List;

/** One page of notices. */
public class NoticeList {
    /**
     * Int flag that stays 0 until setHas_next_page runs.
     */
    private int has_next_page;
    private List<Notice> list;

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }

    public List<Notice> getList() {
        return list;
    }

    public void setList(List<Notice> list) {
        this.list = list;
    }
}
