/*
 * Carries a course entry with its room, time, term, a floor number and one combined coordinate
 * string. It can be passed by Java serialization or as a Parcelable. writeToParcel and the Parcel
 * constructor share one field order, and CREATOR rebuilds instances from it.
 */
package com.zalmevex.school.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A course held near a place: name, room, time, term, floor (1-based) and "lon,lat".
 */
public class NearCourseBean implements Serializable, Parcelable {
    private String coursename;
    private String classroom;
    private String time;
    private String semaster;
    private int floor;
    /**
     * Both coordinates sit in one string; splitting it is left to the reader.
     */
    private String lonlat;

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSemaster() {
        return semaster;
    }

    public void setSemaster(String semaster) {
        this.semaster = semaster;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, then the floor int, then lonlat. The Parcel constructor must read in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coursename);
        dest.writeString(classroom);
        dest.writeString(time);
        dest.writeString(semaster);
        dest.writeInt(floor);
        dest.writeString(lonlat);
    }

    /**
     * Kept because declaring the Parcel constructor removes the implicit no-argument one, which
     * setter-based filling needs.
     */
    public NearCourseBean() {
    }

    /**
     * Any order change against writeToParcel shifts every value after it; for example, floor would
     * then be read from a string slot.
     */
    protected NearCourseBean(Parcel in) {
        coursename = in.readString();
        classroom = in.readString();
        time = in.readString();
        semaster = in.readString();
        floor = in.readInt();
        lonlat = in.readString();
    }

    public static final Parcelable.Creator<NearCourseBean> CREATOR = new Parcelable.Creator<NearCourseBean>() {
        @Override
        public NearCourseBean createFromParcel(Parcel source) {
            return new NearCourseBean(source);
        }

        @Override
        public NearCourseBean[] newArray(int size) {
            return new NearCourseBean[size];
        }
    };
}
