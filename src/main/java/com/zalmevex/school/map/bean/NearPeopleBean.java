/*
 * Carries a person entry with a name, a gender code and a user id. It can be passed by Java
 * serialization or as a Parcelable, with one shared field order for writing and reading.
 */
package com.zalmevex.school.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A person near a place: name, gender (1 man, 2 woman) and user id.
 */
public class NearPeopleBean implements Serializable, Parcelable {
    private String username;
    /**
     * An int code. Nothing here rejects values outside those in the class comment, including the
     * default 0.
     */
    private int gender;
    private String userid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes username, gender, then userid; the Parcel constructor reads in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeInt(gender);
        dest.writeString(userid);
    }

    public NearPeopleBean() {
    }

    protected NearPeopleBean(Parcel in) {
        username = in.readString();
        gender = in.readInt();
        userid = in.readString();
    }

    /**
     * Found by the platform through its name; createFromParcel hands the parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<NearPeopleBean> CREATOR = new Parcelable.Creator<NearPeopleBean>() {
        @Override
        public NearPeopleBean createFromParcel(Parcel source) {
            return new NearPeopleBean(source);
        }

        @Override
        public NearPeopleBean[] newArray(int size) {
            return new NearPeopleBean[size];
        }
    };
}
