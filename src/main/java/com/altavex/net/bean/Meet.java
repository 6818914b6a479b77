/*
 * Serves both a meeting list row and the meeting detail with the same seven string fields, each
 * with a plain getter and setter; any field never set reads null.
 */
package com.altavex.net.bean;

/** A meeting: a row of the meeting list, and the detail. */
public class Meet {
    /**
     * Not Serializable, unlike the approval beans, so it cannot be passed through Java
     * serialization as it stands.
     */
    private String id;
    private String title;
    private String place;
    /**
     * begin_time and end_time are text, and no check ensures that the end comes after the
     * beginning.
     */
    private String begin_time;
    private String end_time;
    /**
     * u_name is name text only; no person id is kept beside it.
     */
    private String u_name;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
