package com.altavex.net.bean;

import java.io.Serializable;

/**
 * A tile of a people grid on a form: a person or a department that was chosen, or (with showall)
 * the tile that expands or folds the grid. show_delete says whether the tile offers removal.
 */
public class PersonSelected implements Serializable {

    public enum CHOOSETYPE {
        PERSON, ORGINZATION
    }

    private String avatar;
    private String id;
    private String name;
    private CHOOSETYPE type;
    private boolean showall;
    private boolean show_delete = true;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CHOOSETYPE getType() {
        return type;
    }

    public void setType(CHOOSETYPE type) {
        this.type = type;
    }

    public boolean isShowall() {
        return showall;
    }

    public void setShowall(boolean showall) {
        this.showall = showall;
    }

    public boolean isShow_delete() {
        return show_delete;
    }

    public void setShow_delete(boolean show_delete) {
        this.show_delete = show_delete;
    }
}
