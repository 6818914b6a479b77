package com.altavex.net.bean;

/**
 * A tile of a people grid (ChooseExecuterAdapter): a person or a department, the empty add tile,
 * or, with showall, the "全部"/"收起" tile.
 */
public class PersonSelected {

    public enum CHOOSETYPE {
        PERSON, ORGINZATION
    }

    private String avatar;
    private String id;
    private String name;
    private CHOOSETYPE type;
    private boolean show_delete;
    private boolean showall;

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

    public void setType(CHOOSETYPE type) {
        this.type = type;
    }

    public boolean isShow_delete() {
        return show_delete;
    }

    public void setShow_delete(boolean show_delete) {
        this.show_delete = show_delete;
    }

    public boolean isShowall() {
        return showall;
    }

    public void setShowall(boolean showall) {
        this.showall = showall;
    }
}
