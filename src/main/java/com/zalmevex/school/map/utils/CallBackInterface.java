package com.zalmevex.school.map.utils;

/**
 * Hears the 2D map pass its room scale: enlarge when zooming in past it, narrow when zooming out.
 */
public interface CallBackInterface {
    void enlarge(String scale);

    void narrow(String scale);
}
