/*
 * Holds an icon, a category id, a name and a list of GeometryBean entries, plus two color resource
 * ids for display. The color fields start at R.color.touming for the background and R.color.grey7
 * for the text, so a new instance already carries usable colors.
 */
package com.zalmevex.school.map.bean;

import android.support.annotation.ColorRes;

import com.zalmevex.school.map.R;

import java.io.Serializable;
import java.util.List;

public class PointBean implements Serializable {

    private String icon;
    private String categoryid;
    private String name;
    /**
     * Stores a color resource id, not an ARGB value; it has to be resolved through a Context
     * before drawing.
     */
    @ColorRes
    private int backgroudColor = R.color.touming;
    @ColorRes
    private int textColor = R.color.grey7;
    private List<GeometryBean> geometry;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GeometryBean> getGeometry() {
        return geometry;
    }

    public void setGeometry(List<GeometryBean> geometry) {
        this.geometry = geometry;
    }

    public int getBackgroudColor() {
        return backgroudColor;
    }

    public void setBackgroudColor(int backgroudColor) {
        this.backgroudColor = backgroudColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
