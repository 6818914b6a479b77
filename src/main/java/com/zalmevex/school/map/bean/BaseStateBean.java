package com.zalmevex.school.map.bean;

/**
 * A list reply of the campus service: status "true" and the rows in data (as the sign module's).
 */
public class BaseStateBean<T> extends com.zalmevex.school.sign.bean.BaseStateBean<T> {
}
