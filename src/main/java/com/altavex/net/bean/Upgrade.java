/*
 * Carries the reply to an upgrade check: download url, version name, change summary and upgrade
 * kind, all stored and returned as given.
 */
package com.altavex.net.bean;

import java.io.Serializable;

/** The upgrade check reply: download url, version name, change summary, upgrade_type 0 optional, 1 forced, other new app. */
public class Upgrade implements Serializable {
    private String url;
    private String ver;
    private String summary;
    /**
     * Reads 0 until set, so an unset reply falls into the optional case of the class comment's
     * scheme; 1 is forced, and any other value means a new app.
     */
    private int upgrade_type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getUpgrade_type() {
        return upgrade_type;
    }

    public void setUpgrade_type(int upgrade_type) {
        this.upgrade_type = upgrade_type;
    }
}
