package com.zalmevex.school.thematic.map.viewInterface;

/**
 * The map module's room-scale callback (school.map CallBackInterface), as LoadMapDataUtil names it.
 */
public interface CallBackInterface extends com.zalmevex.school.map.utils.CallBackInterface {
}
