/*
 * Wraps one page of chat messages: a status string, a hasnext string, a message id and the list of
 * ChatBeen entries. None of these is checked, so any of them, including the list, stays null until
 * it is set.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;
import java.util.List;

public class ChatListBeen implements Serializable{
    private String status;

    private String hasnext;

    private String messageid;

    private List<ChatBeen> data;

    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return this.status;
    }
    public void setHasnext(String hasnext){
        this.hasnext = hasnext;
    }
    public String getHasnext(){
        return this.hasnext;
    }
    public void setMessageid(String messageid){
        this.messageid = messageid;
    }
    public String getMessageid(){
        return this.messageid;
    }
    public void setData(List<ChatBeen> data){
        this.data = data;
    }
    public List<ChatBeen> getData(){
        return this.data;
    }
}
