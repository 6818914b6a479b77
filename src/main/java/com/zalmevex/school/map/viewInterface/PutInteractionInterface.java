/*
 * View callbacks reporting whether a send succeeded or failed, with a message on failure.
 */
package com.zalmevex.school.map.viewInterface;

import com.github.mvp.mvpInterface.MvpInterface;

public interface PutInteractionInterface extends MvpInterface.ViewInterface {

    void sendSuccess();

    void sendError(String message);
}
