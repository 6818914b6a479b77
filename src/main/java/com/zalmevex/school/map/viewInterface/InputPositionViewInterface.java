/*
 * View callbacks for a position picker that receive search results as SearchResultBean items,
 * history as LocationBean items, and a single LocationBean.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.LocationBean;
import com.zalmevex.school.map.bean.SearchResultBean;

import java.util.List;

public interface InputPositionViewInterface extends MvpInterface.ViewInterface {

    void setSearchResult(List<SearchResultBean> searchResultBeanList);

    void setHistory(List<LocationBean> history);

    void setLocation(LocationBean bean);
}
