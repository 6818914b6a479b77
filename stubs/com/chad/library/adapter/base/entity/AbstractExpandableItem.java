// Stand-in for BRVAH 2.x (com.chad.library BaseRecyclerViewAdapterHelper) AbstractExpandableItem:
// an item with sub-items that the adapter shows below it once expanded.
package com.chad.library.adapter.base.entity;

import java.util.List;

public abstract class AbstractExpandableItem<T> {
    private List<T> subItems;
    private boolean expanded;

    public void setSubItems(List<T> subItems) {
        this.subItems = subItems;
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public abstract int getLevel();
}
