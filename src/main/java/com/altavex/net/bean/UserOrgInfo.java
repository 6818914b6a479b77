/*
 * Holds one department's name for a user's department list; it is Serializable like the
 * UserInformationData that lists it.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** A department a user belongs to. */
public class UserOrgInfo implements Serializable {
    private String org_name;

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }
}
