/*
 * View-side callbacks for an MVP screen: two methods receive lists of StudentData.StudentInfor
 * records, and Updateuccess takes no arguments and returns nothing.
 */
package com.zalmevex.school.sign.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.sign.bean.StudentData;

import java.util.List;

public interface RetrievalResults extends MvpInterface.ViewInterface {
    /**
     * 初始化
     * @param studentInfors
     */
    void ShowAll(List<StudentData.StudentInfor> studentInfors);

    /**
     * 查询学生信息
     * @param studentInfors
     */
    void Query(List<StudentData.StudentInfor> studentInfors);

    /**
     * 更新学生信息
     */
    void Updateuccess();
}
