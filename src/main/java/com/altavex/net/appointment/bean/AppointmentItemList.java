/*
 * Holds one page of appointment rows and a has_next_page int, each stored and returned unchanged
 * by its setter and getter.
 */
package com.altavex.net.appointment.bean;

import java.util.List;

/** One page of appointments. */
public class AppointmentItemList {
    private int has_next_page;
    /**
     * Null until setList is called; the getter hands back the same list object that was stored.
     */
    private List<AppointmentItem> list;

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }

    public List<AppointmentItem> getList() {
        return list;
    }

    public void setList(List<AppointmentItem> list) {
        this.list = list;
    }
}
