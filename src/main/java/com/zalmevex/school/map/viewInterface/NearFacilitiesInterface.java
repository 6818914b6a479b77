/*
 * View callbacks that fill, extend or mark empty a list of NearFacilitiyBean items, under the
 * method names initCourseList and addCourseList.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.NearFacilitiyBean;

import java.util.List;

public interface NearFacilitiesInterface extends MvpInterface.ViewInterface {

    void initCourseList(List<NearFacilitiyBean> data);

    void noData();

    void addCourseList(List<NearFacilitiyBean> data);
}
