/*
 * Carries one journey row as seven strings with getters only. With no setters, values can only be
 * placed by code that writes the fields directly, such as reflection, and the rest of the program
 * can only read them.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** One journey row of a travel form image: number, from, start, to, end, means and days. */
public class Journey implements Serializable {
    private String travel_name;
    private String startdestrict;
    /**
     * The start and end times are text, so their order is not checked.
     */
    private String starttime;
    private String destination;
    private String endtime;
    private String travel_way;
    /**
     * travel_days is text, and nothing checks it against starttime and endtime.
     */
    private String travel_days;

    public String getTravel_name() {
        return travel_name;
    }

    public String getStartdestrict() {
        return startdestrict;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getDestination() {
        return destination;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getTravel_way() {
        return travel_way;
    }

    public String getTravel_days() {
        return travel_days;
    }
}
