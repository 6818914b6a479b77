/*
 * Holds a user's profile from getuserinformation: login id, nickname, position, contact details,
 * nation, degree, native place and a list of the user's departments. Every field is stored and
 * returned as given, with no checks. The class is Serializable, so the profile and its department
 * list can be written as one object.
 */
package com.altavex.net.bean;

import java.io.Serializable;
import java.util.List;

/** A user's profile as getuserinformation returns it, with the departments the user belongs to. */
public class UserInformationData implements Serializable {
    private String login_id;
    private String nick_name;
    private String position;
    private String mobile_phone;
    /**
     * telephone sits beside mobile_phone as a separate field; neither is checked for format.
     */
    private String telephone;
    private String email;
    private String nation;
    private String degree;
    private String native_place;
    /**
     * Null until setUserOrgList runs; the getter returns this very list, not a copy, so callers
     * share it. Its UserOrgInfo elements are Serializable, so the list can be serialized along
     * with this object.
     */
    private List<UserOrgInfo> userOrgList;

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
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

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getNative_place() {
        return native_place;
    }

    public void setNative_place(String native_place) {
        this.native_place = native_place;
    }

    public List<UserOrgInfo> getUserOrgList() {
        return userOrgList;
    }

    public void setUserOrgList(List<UserOrgInfo> userOrgList) {
        this.userOrgList = userOrgList;
    }
}
