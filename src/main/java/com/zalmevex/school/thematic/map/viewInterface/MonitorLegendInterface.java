/*
 * Lets a presenter give the legend view its list of monitor types as MonitorMenuBean objects.
 */
package com.zalmevex.school.thematic.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.thematic.map.bean.MonitorMenuBean;

import java.util.List;

public interface MonitorLegendInterface extends MvpInterface.ViewInterface {
    void setTypeList(List<MonitorMenuBean> monitorMenuBeans);
}
