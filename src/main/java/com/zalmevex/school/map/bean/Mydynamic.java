/*
 * Wraps one response page: a status string, a hasnext string and a list of MydynamicChild entries.
 * All three are plain properties with no checks, so an unset list stays null.
 */
package com.zalmevex.school.map.bean;

import java.io.Serializable;
import java.util.List;

public class Mydynamic implements Serializable
{
    private String status;

    private String hasnext;

    private List<MydynamicChild> data;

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
    public void setData(List<MydynamicChild> data){
        this.data = data;
    }
    public List<MydynamicChild> getData(){
        return this.data;
    }

}
