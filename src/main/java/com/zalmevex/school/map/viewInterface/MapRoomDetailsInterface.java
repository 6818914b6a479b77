/*
 * View callbacks for a room detail screen that switch between loading and reload states and
 * receive a RoomDetailBean.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;
import com.zalmevex.school.map.bean.RoomDetailBean;

public interface MapRoomDetailsInterface extends MvpInterface.ViewInterface {
    void hideReloadView();

    void showLoadingView();

    void showReloadView();

    void setInfo(RoomDetailBean roomDetailBean);

}
