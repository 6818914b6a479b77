/*
 * Carries one post as an id, several texts and a click count. It can travel either by Java
 * serialization or as a Parcelable. For the parcel path, writeToParcel writes the nine fields in a
 * fixed order and the Parcel constructor reads them back in that same order. CREATOR is what the
 * platform calls to rebuild an instance or to allocate an array.
 */
package com.zalmevex.school.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A post or event of a place: who, when, what, how often seen.
 */
public class DynamicActivitiesListBean implements Serializable, Parcelable {
    private int id;
    private String title;
    private String content;
    private String address;
    private String community;
    private String posttime;
    private String url;
    private String username;
    private int clicks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getPosttime() {
        return posttime;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    /**
     * 0 means none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel format and must match the Parcel constructor field for field. If
     * one int or string slips, every later field reads the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(address);
        dest.writeString(community);
        dest.writeString(posttime);
        dest.writeString(url);
        dest.writeString(username);
        dest.writeInt(clicks);
    }

    /**
     * Needed to fill the bean through its setters, because declaring the Parcel constructor
     * removes the implicit no-argument one.
     */
    public DynamicActivitiesListBean() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: id, the seven strings from title to
     * username, then clicks. A new field has to go at the same position in both methods.
     */
    protected DynamicActivitiesListBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        address = in.readString();
        community = in.readString();
        posttime = in.readString();
        url = in.readString();
        username = in.readString();
        clicks = in.readInt();
    }

    /**
     * Must be public, static and named CREATOR so the Parcelable machinery finds it. newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<DynamicActivitiesListBean> CREATOR = new Parcelable.Creator<DynamicActivitiesListBean>() {
        @Override
        public DynamicActivitiesListBean createFromParcel(Parcel source) {
            return new DynamicActivitiesListBean(source);
        }

        @Override
        public DynamicActivitiesListBean[] newArray(int size) {
            return new DynamicActivitiesListBean[size];
        }
    };
}
