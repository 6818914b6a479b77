/*
 * Stores one appointment search row as four strings, each with a plain getter and setter and no
 * checks.
 */
package com.altavex.net.bean;

/** A row of the appointment search. */
public class Appointment {
    /**
     * id is text, not a number, so it is passed on exactly as received.
     */
    private String id;
    private String place;
    /**
     * begin_time stays a string, and no date parsing or validation happens in this class.
     */
    private String begin_time;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
