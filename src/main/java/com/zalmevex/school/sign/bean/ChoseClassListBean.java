/*
 * A tree node that nests itself through detail: an academy, a major with its classes, or a room,
 * each with a display name and a code. Serializable lets a node travel whole in an Intent.
 */
package com.zalmevex.school.sign.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An academy, a major (with its classes in detail) or a room.
 */
public class ChoseClassListBean implements Serializable {
    private String name;
    private String code;
    /**
     * Child nodes of the same type; a leaf such as a class or room has none.
     */
    private List<ChoseClassListBean> detail;
    /**
     * Kept as a string, so it must be parsed before use as a list index.
     */
    private String groupPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ChoseClassListBean> getDetail() {
        return detail;
    }

    public void setDetail(List<ChoseClassListBean> detail) {
        this.detail = detail;
    }

    public String getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(String groupPosition) {
        this.groupPosition = groupPosition;
    }
}
