/*
 * Single view callback that receives the navigation history as a NavigationBean list.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.NavigationBean;

import java.util.List;

public interface NavigationInterface extends MvpInterface.ViewInterface {

    void setHistory(List<NavigationBean> mAdapter);
}
