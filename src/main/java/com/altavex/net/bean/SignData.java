/*
 * Holds one page of sign-in records: a next-page flag and the Sign rows.
 */
package com.altavex.net.bean;

import java.util.List;

/** One page of sign-in records. */
public class SignData {
    /**
     * Int flag, 0 until setHas_next_page runs.
     */
    private int has_next_page;
    private List<Sign> list;

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }

    public List<Sign> getList() {
        return list;
    }

    public void setList(List<Sign> list) {
        this.list = list;
    }
}
