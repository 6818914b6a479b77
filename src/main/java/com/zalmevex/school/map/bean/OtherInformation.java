/*
 * A reply with a status, a head value and a list of strings, each item one line of the card. The
 * list is null until set, so check it before iterating.
 */
package com.zalmevex.school.map.bean;

import java.util.List;

/**
 * Another user's card: avatar and lines of information.
 */
public class OtherInformation {
    private String status;
    private String head;
    private List<String> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
