/*
 * Holds one chat message as three strings (text, post time and sender), each with a plain getter
 * and setter, and can be written whole by Java serialization.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;

public class ChatBeen implements Serializable
{
    private String message;

    private String posttime;

    private String sender;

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
