/*
 * View callback that hands a PointBean list to the view under the name setCategory.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.PointBean;

import java.util.List;

public interface Data3dInterface extends MvpInterface.ViewInterface {

    void setCategory(List<PointBean> data);
}
