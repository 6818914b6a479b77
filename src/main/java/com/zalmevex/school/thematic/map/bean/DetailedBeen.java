package com.zalmevex.school.thematic.map.bean;

import java.io.Serializable;

/**
 * 能耗明细项bean (EnergyBeen's items; nothing reads their fields)
 */
public class DetailedBeen implements Serializable {
}
