/*
 * View callbacks for a NearCourseBean list that a presenter can fill, append to, or mark as having
 * no data.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.NearCourseBean;

import java.util.List;

public interface NearCourseListInterface extends MvpInterface.ViewInterface {

    void initCourseList(List<NearCourseBean> data);

    void noData();

    void addCourseList(List<NearCourseBean> data);
}
