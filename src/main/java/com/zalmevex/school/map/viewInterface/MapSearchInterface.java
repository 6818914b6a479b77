/*
 * View callbacks for a map search screen. A presenter pushes hot terms as plain strings,
 * DepartmentBean types, SearchBean history, SearchResultBean matches and OrganizationBean results,
 * and can signal that a search returned nothing.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.DepartmentBean;
import com.zalmevex.school.map.bean.OrganizationBean;
import com.zalmevex.school.map.bean.SearchBean;
import com.zalmevex.school.map.bean.SearchResultBean;

import java.util.List;

public interface MapSearchInterface extends MvpInterface.ViewInterface {

    void setHotList(List<String> hotList);

    void showTypeView(List<DepartmentBean> data);

    void setHistory(List<SearchBean> searchHistoryBeanList);

    void setSearchReslut(List<SearchResultBean> data);

    void noneResult();

    void setResult(List<OrganizationBean> data);
}
