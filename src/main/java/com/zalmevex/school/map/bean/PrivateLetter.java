/*
 * Wraps one page of PrivateLetterContext records together with a status string and a hasnext
 * string. All three are plain properties with no checks, so an unset list stays null.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;
import java.util.List;

public class PrivateLetter implements Serializable
{
    private String status;

    private String hasnext;

    private List<PrivateLetterContext> data;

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
    public void setData(List<PrivateLetterContext> data){
        this.data = data;
    }
    public List<PrivateLetterContext> getData(){
        return this.data;
    }

}
