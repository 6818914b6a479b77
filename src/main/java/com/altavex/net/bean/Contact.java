package com.altavex.net.bean;

import java.io.Serializable;

/** A department of the address book; equal by id, so a department chosen earlier matches the same row fetched again. */
public class Contact implements Serializable {
    private String id;
    private String code;
    private String name;
    /** Chosen in a picker (kept on the screen only). */
    public transient boolean mSelect;

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && String.valueOf(id).equals(String.valueOf(((Contact) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
