/*
 * View callback contract whose single method hands the view a list of Major entries.
 */
package com.zalmevex.school.sign.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.sign.bean.Major;

import java.util.List;

public interface StudentManagement extends MvpInterface.ViewInterface {
    void setData(List<Major> majorList);
}
