/*
 * Carries one search hit with an id, several texts and a location array. It can be passed by Java
 * serialization or as a Parcelable. Equality uses id and name, while hashCode uses the id alone,
 * which keeps the two consistent. The parcel format is the five strings followed by the double
 * array, written and read in the same order.
 */
package com.zalmevex.school.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A search result shown on the map: a point or department at [lon, lat].
 */
public class SearchBean implements Serializable, Parcelable {
    private String id;
    private String name;
    private String content;
    private String addressName;
    private String phone;
    /**
     * Neither its length nor null is checked here.
     */
    private double[] location;

    public SearchBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double[] getLocation() {
        return location;
    }

    public void setLocation(double[] location) {
        this.location = location;
    }

    /**
     * The same result: same id and name.
     */
    @Override
    public boolean equals(Object o) {
        // String.valueOf maps null to "null", so two hits with null id and null name are equal.
        // Location is not compared, so the same id and name at different places still match.
        return o instanceof SearchBean && String.valueOf(id).equals(String.valueOf(((SearchBean) o).id))
                && String.valueOf(name).equals(String.valueOf(((SearchBean) o).name));
    }

    @Override
    public int hashCode() {
        // Only the id: equal hits share an id and therefore a hash.
        return String.valueOf(id).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(addressName);
        dest.writeString(phone);
        // writeDoubleArray accepts null, and createDoubleArray in the constructor then gives null
        // back.
        dest.writeDoubleArray(location);
    }

    /**
     * Reads in writeToParcel's order, with location last, as a newly created array.
     */
    protected SearchBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        content = in.readString();
        addressName = in.readString();
        phone = in.readString();
        location = in.createDoubleArray();
    }

    public static final Parcelable.Creator<SearchBean> CREATOR = new Parcelable.Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel source) {
            return new SearchBean(source);
        }

        @Override
        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };
}
