/*
 * Holds one nearby point: its name, icon, lonlat string and integer floor. It supports both Java
 * serialization and Android Parcelable. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the fields in the same order: three strings, then the int.
 * CREATOR is what Android calls to rebuild instances and arrays from a Parcel.
 */
package com.zalmevex.school.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NearFacilitiyBean implements Serializable, Parcelable {

    private String pointname;
    private String icon;
    private String lonlat;
    private int floor;

    public String getPointname() {
        return pointname;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pointname);
        dest.writeString(this.icon);
        dest.writeString(this.lonlat);
        dest.writeInt(this.floor);
    }

    public NearFacilitiyBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field must go at the
     * same position in both methods.
     */
    protected NearFacilitiyBean(Parcel in) {
        this.pointname = in.readString();
        this.icon = in.readString();
        this.lonlat = in.readString();
        this.floor = in.readInt();
    }

    public static final Parcelable.Creator<NearFacilitiyBean> CREATOR = new Parcelable.Creator<NearFacilitiyBean>() {
        @Override
        public NearFacilitiyBean createFromParcel(Parcel source) {
            return new NearFacilitiyBean(source);
        }

        @Override
        public NearFacilitiyBean[] newArray(int size) {
            return new NearFacilitiyBean[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the point name, so list widgets that display toString show the name, and
        // the result is null when no name was set.
        return pointname ;
    }
}
