/*
 * View callbacks through which a presenter fills or extends a DynamicActivitiesListBean list and
 * ends a refresh.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.DynamicActivitiesListBean;

import java.util.List;

public interface ActivitiesInterface extends MvpInterface.ViewInterface {

    void stopRefresh();

    void initDynamicList(List<DynamicActivitiesListBean> data);

    void addDynamicList(List<DynamicActivitiesListBean> data);

}
