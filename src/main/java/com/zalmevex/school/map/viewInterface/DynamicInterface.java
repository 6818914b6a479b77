/*
 * View callbacks for a DynamicActivitiesListBean list that cover loading and reload states,
 * filling or extending the list, and ending a refresh.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;

import java.util.List;

public interface DynamicInterface extends MvpInterface.ViewInterface {
    void showLoadingView();

    void hideLoadingView();

    void showReloadView();

    void initDynamicList(List<DynamicActivitiesListBean> data);

    void stopRefresh();

    void addDynamicList(List<DynamicActivitiesListBean> data);
}
