/*
 * Lets a presenter give the view its monitor points, or a list that replaces the floor markers.
 */
package com.zalmevex.school.thematic.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.thematic.map.bean.MonitorPointBean;

import java.util.List;

public interface MonitorInterface extends MvpInterface.ViewInterface {
    void setMonitorPoints(List<MonitorPointBean> monitorPointBeans);

    void replaceFloorMakers(List<MonitorPointBean> monitorPointBeans);
}
