package com.zalmevex.yb.welcome.jiedai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalmevex.yb.welcome.jiedai.adapter.ExpandableItemAdapter;

import java.io.Serializable;

/**
 * A reception point: its name, description and position "lon,lat" (WGS-84); doorlonlat is the
 * campus gate to walk to, empty when there is none.
 */
public class Person implements MultiItemEntity, Serializable {
    public String title;
    public String content;
    public String lonlat;
    public String doorlonlat;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLonlat() {
        return lonlat;
    }

    public String getDoorlonlat() {
        return doorlonlat;
    }

    @Override
    public int getItemType() {
        return ExpandableItemAdapter.TYPE_LEVEL_1;
    }
}
