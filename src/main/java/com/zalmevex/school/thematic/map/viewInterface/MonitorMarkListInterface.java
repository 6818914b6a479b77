/*
 * Lets a presenter fill the view with the mark list or with search results, or report that nothing
 * was found.
 */
package com.zalmevex.school.thematic.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.thematic.map.bean.MonitorMarkBean;
import com.zalmevex.school.thematic.map.bean.MonitorMarkChildBean;

import java.util.List;

public interface MonitorMarkListInterface extends MvpInterface.ViewInterface {

    void setMarkList(List<MonitorMarkBean> result);

    void setSearchResult(List<MonitorMarkChildBean> result);

    void noResult();
}
