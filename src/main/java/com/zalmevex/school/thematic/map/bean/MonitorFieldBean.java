/*
 * Describes one field definition from the column-definition request; MonitorInfoPresenter uses
 * these to decide which point-detail keys to show and under which label.
 */
package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

/**
 * 摄像机详情字段Bean
 */
public class MonitorFieldBean implements Serializable {

    /**
     * columnName : name             //字段名
     * columnCnname : 名称            //字段中文名
     * columnType : 1                //字段类型
     * isRequired : 0
     * isShow : 1                    //是否显示
     */

    private String columnName;
    /**
     * Serves as the display label: MonitorInfoPresenter puts each shown value into its result map
     * under this name.
     */
    private String columnCnname;
    private int columnType;
    private int isRequired;
    /**
     * MonitorInfoPresenter shows the matching field only when this is 1; any other value,
     * including the default 0, hides it.
     */
    private int isShow;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnCnname() {
        return columnCnname;
    }

    public void setColumnCnname(String columnCnname) {
        this.columnCnname = columnCnname;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public int getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}
