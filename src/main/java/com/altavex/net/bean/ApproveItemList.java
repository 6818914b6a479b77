/*
 * Wraps a page of ApproveItem rows and a has_next_page int, and is Serializable like its rows so
 * the page can travel whole; the list is null until setList is called.
 */
package com.altavex.net.bean;

import java.io.Serializable;
import java.util.List;

/** One page of approvals. */
public class ApproveItemList implements Serializable {
    private List<ApproveItem> list;
    private int has_next_page;

    public List<ApproveItem> getList() {
        return list;
    }

    public void setList(List<ApproveItem> list) {
        this.list = list;
    }

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }
}
