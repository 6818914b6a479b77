/*
 * Pairs a menu's int id with its sub-menus, whose own mid values are Strings, not ints.
 */
package com.altavex.net.bean.increase;

import java.io.Serializable;
import java.util.List;

/**
 * A workspace menu (mid 100, 200, 300, 400 …) with its sub-menus.
 */
public class WorkspaceItem implements Serializable {
    private int mid;
    private List<ChildItem> childMenu;

    public int getMid() {
        return mid;
    }

    public List<ChildItem> getChildMenu() {
        return childMenu;
    }
}
