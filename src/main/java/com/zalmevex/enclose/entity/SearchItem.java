/*
 * Ranks how well this item matches a query: match returns 0 for a full case-insensitive match of
 * text, rising to 4 for a hit only in searchText, and -1 when nothing matches, so lower codes mean
 * closer hits.
 */
package com.zalmevex.enclose.entity;

import com.zalmevex.mapview.cobject.MapText;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;

public class SearchItem {
    public MapDataUtil20.DataInfo di;
    public int type;
    public String searchText;
    public MapText mt;
    public String text;
    public String lower;

    public int match(String ts, String tupps, String tlow) {
        if (text.equalsIgnoreCase(ts)) {
            return 0;
        } else if (text.indexOf(ts) >= 0) {
            //非后台搜索，只匹配文字
            return 1;
        } else {
            if (lower.indexOf(tlow) >= 0) {
                //非后台搜索，只匹配文字
                return 2;
            }
            if (searchText.indexOf(ts) >= 0) {
                return 3;
            } else if (searchText.indexOf(tlow) >= 0) {
                return 4;
            }
        }
        return -1;
    }

}
