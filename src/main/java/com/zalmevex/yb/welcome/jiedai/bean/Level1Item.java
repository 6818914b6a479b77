/*
 * Group row of the reception list: category is the header text and info holds its Person entries,
 * which RecepActivity copies into the expandable sub-items after parsing. getItemType returns
 * TYPE_LEVEL_0, so the adapter binds this row with the header layout.
 */
package com.zalmevex.yb.welcome.jiedai.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalmevex.yb.welcome.jiedai.adapter.ExpandableItemAdapter;

import java.io.Serializable;
import java.util.List;

public class Level1Item extends AbstractExpandableItem<Person> implements MultiItemEntity, Serializable {
    public String category;
    public List<Person> info;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public List<Person> getInfo() {
        return info;
    }

    public void setInfo(List<Person> info) {
        this.info = info;
    }

    @Override
    public int getItemType() {
        return ExpandableItemAdapter.TYPE_LEVEL_0;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
