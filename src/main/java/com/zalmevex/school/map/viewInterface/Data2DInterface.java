/*
 * View callbacks for choosing one floor by position or showing every floor.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

public interface Data2DInterface extends MvpInterface.ViewInterface {

    void setFloor(int position);

    void showAllFloor();
}
