/*
 * Pairs a page of Appointment rows with the has_next_page int; the list reads null and the int 0
 * until their setters are called.
 */
package com.altavex.net.bean;

import java.util.List;

/** One page of the appointment search. */
public class AppointmentData {
    private int has_next_page;
    private List<Appointment> list;

    public int getHas_next_page() {
        return has_next_page;
    }

    public void setHas_next_page(int has_next_page) {
        this.has_next_page = has_next_page;
    }

    public List<Appointment> getList() {
        return list;
    }

    public void setList(List<Appointment> list) {
        this.list = list;
    }
}
