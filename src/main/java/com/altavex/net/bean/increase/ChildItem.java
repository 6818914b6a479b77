package com.altavex.net.bean.increase;

import java.io.Serializable;

/**
 * A sub-menu of a workspace menu: the map or monitor it opens (mid) and its name.
 */
public class ChildItem implements Serializable {
    private String mid;
    private String name;

    public String getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }
}
