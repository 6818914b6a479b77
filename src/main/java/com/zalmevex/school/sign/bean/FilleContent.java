package com.zalmevex.school.sign.bean;

/**
 * A courseware file: name.type, fetched from the base URL + url; isChecked when it is on the device.
 */
public class FilleContent {
    private String name;
    private String type;
    private String url;
    private String progress;
    public boolean isChecked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
