/*
 * Holds one attachment's name, suffix, URL, type, origin, source kind and creation time, each
 * through a plain getter and setter; being Serializable, it can travel inside ApproveDetail's
 * attachment list.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A file attached to a request or notice: name, suffix and URL as the upload service returned them; source_type 0 marks the form image the app drew, 1 a file the user picked. */
public class Attachment implements Serializable {
    private String attach_name;
    /**
     * The suffix is stored separately from the name, so the extension can be read without parsing
     * attach_name.
     */
    private String attach_suffix;
    private String attach_url;
    /**
     * attach_type and attach_from are free strings, and nothing here ties them to source_type.
     */
    private String attach_type;
    private String attach_from;
    /**
     * An unchecked int: left unset it reads 0, the value the class comment gives to the drawn form
     * image, so an unset attachment looks like one.
     */
    private int source_type;
    private String created_time;

    public String getAttach_name() {
        return attach_name;
    }

    public void setAttach_name(String attach_name) {
        this.attach_name = attach_name;
    }

    public String getAttach_suffix() {
        return attach_suffix;
    }

    public void setAttach_suffix(String attach_suffix) {
        this.attach_suffix = attach_suffix;
    }

    public String getAttach_url() {
        return attach_url;
    }

    public void setAttach_url(String attach_url) {
        this.attach_url = attach_url;
    }

    public String getAttach_type() {
        return attach_type;
    }

    public void setAttach_type(String attach_type) {
        this.attach_type = attach_type;
    }

    public String getAttach_from() {
        return attach_from;
    }

    public void setAttach_from(String attach_from) {
        this.attach_from = attach_from;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }
}
