/*
 * Carries one absence row as four strings, each stored and returned unchanged by a plain getter
 * and setter; being Serializable, a row can be passed whole wherever Java serialization is used.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** One absence of an absence request: reason, start, end and how long. */
public class Absent implements Serializable {
    private String absent_reason;
    private String absent_starttime;
    /**
     * Start, end and duration are kept as text, so nothing here parses them, checks their order or
     * checks that the duration matches the two times.
     */
    private String absent_endtime;
    private String absent_duration;

    public String getAbsent_reason() {
        return absent_reason;
    }

    public void setAbsent_reason(String absent_reason) {
        this.absent_reason = absent_reason;
    }

    public String getAbsent_starttime() {
        return absent_starttime;
    }

    public void setAbsent_starttime(String absent_starttime) {
        this.absent_starttime = absent_starttime;
    }

    public String getAbsent_endtime() {
        return absent_endtime;
    }

    public void setAbsent_endtime(String absent_endtime) {
        this.absent_endtime = absent_endtime;
    }

    public String getAbsent_duration() {
        return absent_duration;
    }

    public void setAbsent_duration(String absent_duration) {
        this.absent_duration = absent_duration;
    }
}
