/*
 * Lets a presenter start video playback with JSON parameters and set the name shown.
 */
package com.zalmevex.school.thematic.map.viewInterface;

import com.alibaba.fastjson.JSONObject;
import com.github.mvp.mvpInterface.MvpInterface;

public interface MonitorVideoInterface extends MvpInterface.ViewInterface {
    void startVideo(JSONObject parms);

    void setName(String name);
}
