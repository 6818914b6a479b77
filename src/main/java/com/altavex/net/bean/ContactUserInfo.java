/*
 * Holds an address-book person's profile fields, each behind a plain getter and setter, and orders
 * people by pingyin through compareTo, so a list of them can be sorted with Collections.sort.
 * mSelect is transient, so a picker's choice is left out when the object is serialized and reads
 * false after deserialization.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A person in the address book; pingyin (the name in upper-case pinyin) orders the lists. */
public class ContactUserInfo implements Serializable, Comparable<ContactUserInfo> {
    /**
     * id is text, and this class does not override equals, so two objects with the same id stay
     * distinct, unlike Contact.
     */
    private String id;
    private String name;
    private String avatar;
    private String login_id;
    /**
     * sex is an int with no list of codes here; unset, it reads 0.
     */
    private int sex;
    private String nation;
    private String native_place;
    private String degree;
    private String political_status;
    private String department;
    private String nick_name;
    private String position;
    private String major;
    private String mobile_phone;
    private String telephone;
    private String email;
    /**
     * is_collect is an int flag that reads 0 when unset; nothing limits it to 0 or 1.
     */
    private int is_collect;
    /**
     * pingyin may be null; compareTo then compares the four-letter text "null" in its place.
     */
    private String pingyin;
    /** Chosen in a picker (kept on the screen only). */
    public transient boolean mSelect;

    /**
     * The comparison is by char value. Upper-case keys therefore sort A to Z, and a null key
     * becomes "null", which sorts after every upper-case key. Example: comparing "ZHANG" with a
     * null key compares "ZHANG" with "null"; 'Z' (90) is less than 'n' (110), so ZHANG comes
     * first.
     */
    @Override
    public int compareTo(ContactUserInfo other) {
        // String.valueOf means a null pingyin on either side raises no NullPointerException; an
        // other argument that is itself null still does.
        return String.valueOf(pingyin).compareTo(String.valueOf(other.pingyin));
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNative_place() {
        return native_place;
    }

    public void setNative_place(String native_place) {
        this.native_place = native_place;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getPolitical_status() {
        return political_status;
    }

    public void setPolitical_status(String political_status) {
        this.political_status = political_status;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getPingyin() {
        return pingyin;
    }

    public void setPingyin(String pingyin) {
        this.pingyin = pingyin;
    }
}
