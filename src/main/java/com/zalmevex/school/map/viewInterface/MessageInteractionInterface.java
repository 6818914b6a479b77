/*
 * View callbacks that take a fastjson JSONObject as the interaction model and toggle the loading
 * and reload pages.
 */
package com.zalmevex.school.map.viewInterface;

import com.alibaba.fastjson.JSONObject;
import com.github.mvp.mvpInterface.MvpInterface;

public interface MessageInteractionInterface extends MvpInterface.ViewInterface {

    void setInterationModel(JSONObject model);

    void showLoadingView();

    void hideLoadingView();

    void showReloadPage();
}
