/*
 * Holds the staff member's profile from the login reply: identity strings, contact details, image
 * references, organisation and several int codes. Every field has a plain getter and setter that
 * store and return the value unchanged, and no field is checked or derived from another. The class
 * is Serializable, so the whole profile can be written and read back as one object.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A staff member's profile as the login reply returns it. */
public class UserInfo implements Serializable {
    /**
     * user_id and login_id are separate strings; nothing here ties one to the other or checks that
     * they are set.
     */
    private String user_id;
    private String login_id;
    private String login_pwd;
    private String true_name;
    private String nick_name;
    /**
     * Int code that defaults to 0 until set; this class gives its values no meaning.
     */
    private int sex;
    private String mobile_phone;
    private String telephone;
    private String email;
    /**
     * head_img and sign_img are image references kept as strings; nothing here loads or validates
     * them.
     */
    private String head_img;
    private String sign_img;
    private String card_no;
    private String jszh;
    /**
     * org_id, org_code and org_name each have their own setter, so nothing keeps the three
     * consistent with one another.
     */
    private String org_id;
    private String org_code;
    private String org_name;
    /**
     * user_type, status, permissions and push_type are plain int codes, each 0 until set. This
     * class defines no meaning for their values and no check on their ranges.
     */
    private int user_type;
    private int status;
    private int permissions;
    private int push_type;
    /**
     * Like the codes above, it is an int that reads 0 until set and comes back exactly as stored.
     */
    private int is_modify_pwd;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getLogin_pwd() {
        return login_pwd;
    }

    public void setLogin_pwd(String login_pwd) {
        this.login_pwd = login_pwd;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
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

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getSign_img() {
        return sign_img;
    }

    public void setSign_img(String sign_img) {
        this.sign_img = sign_img;
    }

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getJszh() {
        return jszh;
    }

    public void setJszh(String jszh) {
        this.jszh = jszh;
    }

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public int getIs_modify_pwd() {
        return is_modify_pwd;
    }

    public void setIs_modify_pwd(int is_modify_pwd) {
        this.is_modify_pwd = is_modify_pwd;
    }
}
