/*
 * Keeps an absence form's rows in a list created with the object, so getAbsents never returns
 * null.
 */
package com.altavex.net.bean;

import java.util.ArrayList;
import java.util.List;

/** An absence form image's rows. */
public class AbsentForm {
    /**
     * With no setter, rows are added through the list that getAbsents returns.
     */
    private List<Absent> absents = new ArrayList<Absent>();

    public List<Absent> getAbsents() {
        return absents;
    }
}
