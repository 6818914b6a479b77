package com.altavex.net.bean.increase;

import java.util.List;

/**
 * The campus workspace menu (mapMenu_loadMenu): the menus the user may open.
 */
public class WorkspaceData {
    private List<WorkspaceItem> data;

    public List<WorkspaceItem> getData() {
        return data;
    }
}
