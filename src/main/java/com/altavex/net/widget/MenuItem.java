package com.altavex.net.widget;

/** One entry of a PopupMenu: its id, title and icon. */
public class MenuItem {

    private final int itemId;
    final int title, icon;

    MenuItem(int itemId, int title, int icon) {
        this.itemId = itemId;
        this.title = title;
        this.icon = icon;
    }

    public int getItemId() {
        return itemId;
    }
}
