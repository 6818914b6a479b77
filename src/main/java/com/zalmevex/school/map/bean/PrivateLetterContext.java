/*
 * Holds one entry of a PrivateLetter list as seven strings: user id, user name, head, unread,
 * message, post time and sender. Every field, unread included, is stored as text through a plain
 * getter and setter, so numeric-looking values stay strings and any field may be null. It shares
 * message, posttime and sender with ChatBeen, but it is a separate type with no conversion between
 * the two.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class PrivateLetterContext implements Serializable
{
    private String userid;

    private String username;

    private String head;

    private String unread;

    private String message;

    private String posttime;

    private String sender;

    public void setUserid(String userid){
        this.userid = userid;
    }
    public String getUserid(){
        return this.userid;
    }
    public void setUsername(String username){
        this.username = username;
    }
    public String getUsername(){
        return this.username;
    }
    public void setHead(String head){
        this.head = head;
    }
    public String getHead(){
        return this.head;
    }
    public void setUnread(String unread){
        this.unread = unread;
    }
    public String getUnread(){
        return this.unread;
    }
    public void setMessage(String message){
        this.message = message;
    }
    public String getMessage(){
        return this.message;
    }
    public void setPosttime(String posttime){
        this.posttime = posttime;
    }
    public String getPosttime(){
        return this.posttime;
    }
    public void setSender(String sender){
        this.sender = sender;
    }
    public String getSender(){
        return this.sender;
    }

}
