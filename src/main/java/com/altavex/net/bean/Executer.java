/*
 * Holds a person chosen to act next: executer id, name, login id and img, each with a plain getter
 * and setter. It is Serializable, so a choice can be passed whole.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A person picked to act on an item next. */
public class Executer implements Serializable {
    private String executer_id;
    private String executer_name;
    /**
     * The login id is kept alongside executer_id, so either identifier is at hand without looking
     * the person up again.
     */
    private String executer_login_id;
    private String img;

    public String getExecuter_id() {
        return executer_id;
    }

    public void setExecuter_id(String executer_id) {
        this.executer_id = executer_id;
    }

    public String getExecuter_name() {
        return executer_name;
    }

    public void setExecuter_name(String executer_name) {
        this.executer_name = executer_name;
    }

    public String getExecuter_login_id() {
        return executer_login_id;
    }

    public void setExecuter_login_id(String executer_login_id) {
        this.executer_login_id = executer_login_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
