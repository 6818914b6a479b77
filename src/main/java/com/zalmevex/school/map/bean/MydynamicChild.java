/*
 * Holds one entry as five strings: an author name, the content, a time, a head value and the id of
 * the topic it belongs to. It is Serializable and carries no logic beyond getters and setters.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

/**
 * One of my posts: who, what, when, and the post id.
 */
public class MydynamicChild implements Serializable {
    private String username;
    private String replycontent;
    private String replytime;
    private String head;
    /**
     * The link back to the topic; nothing here checks that it is set.
     */
    private String topicid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public void setReplycontent(String replycontent) {
        this.replycontent = replycontent;
    }

    public String getReplytime() {
        return replytime;
    }

    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }
}
