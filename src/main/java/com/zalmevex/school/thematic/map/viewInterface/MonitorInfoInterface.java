/*
 * Lets a presenter push a monitor's key-value details and its title to the view.
 */
package com.zalmevex.school.thematic.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

import java.util.Map;

public interface MonitorInfoInterface extends MvpInterface.ViewInterface {


    void setInfo(Map<String, String> point);

    void setMonitorTitle(String monitorTitle);
}
