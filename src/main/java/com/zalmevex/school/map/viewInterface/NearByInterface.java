/*
 * View callbacks for a nearby summary with three sections: facilities, courses and people. For
 * each section, the presenter either supplies a list of the matching bean or hides that section.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.NearCourseBean;
import com.zalmevex.school.map.bean.NearFacilitiyBean;
import com.zalmevex.school.map.bean.NearPeopleBean;

import java.util.List;

public interface NearByInterface extends MvpInterface.ViewInterface {

    void setNearFacilities(List<NearFacilitiyBean> data);

    void hideNearFacilities();

    void setNearCourseList(List<NearCourseBean> data);

    void hideCourseList();

    void setNearPeople(List<NearPeopleBean> data);

    void hidePeople();

}
