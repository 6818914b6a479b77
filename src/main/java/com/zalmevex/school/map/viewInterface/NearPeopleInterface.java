/*
 * View callbacks that fill, extend or mark empty a list of NearPeopleBean items.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.NearPeopleBean;

import java.util.List;

public interface NearPeopleInterface extends MvpInterface.ViewInterface {

    void initCourseList(List<NearPeopleBean> data);

    void noData();

    void addCourseList(List<NearPeopleBean> data);
}
