/*
 * Wraps one page of ContactUserInfo people and the has_next_page int; the wrapper and its rows are
 * both Serializable, so a page can travel whole. The list is null until set.
 */
package com.altavex.net.bean;

import java.io.Serializable;
import java.util.List;

/** One page of address-book people. */
public class ContactUserData implements Serializable {
    private List<ContactUserInfo> list;
    private int has_next_page;


    public List<ContactUserInfo> getList() {
        return list;
    }

    public void setList(List<ContactUserInfo> list) {
        this.list = list;
    }

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }
}
