/*
 * Lets a presenter give a view its child menu, each entry a string array.
 */
package com.zalmevex.school.thematic.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

import java.util.List;

public interface MonitorChildMenuInterface extends MvpInterface.ViewInterface {

    void setMenu(List<String[]> monitorMenuBeanList);
}
