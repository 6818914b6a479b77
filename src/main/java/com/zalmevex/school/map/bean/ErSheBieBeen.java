/*
 * Holds eleven text properties of one record, among them status, building name, name, monitor
 * time, IP, address, rate, and a meter type together with its display name. Each field has a
 * getter and setter that store the value as given, so numeric-looking values such as rate stay
 * strings. Unlike most of its sibling beans, it does not implement Serializable.
 */
package com.zalmevex.school.map.bean;

public class ErSheBieBeen {
    private String status;
    private String buildName;
    private String name;
    private String monitorTime;
    private String ip;
    private String meterstatus;
    private String address;
    private String rate;
    private String getInterval;
    /**
     * metertype and metertypeName are independent fields, and setting one does not change the
     * other.
     */
    private String metertype;
    private String metertypeName;

    public String getStatus() {
        return status;
    }

    public String getBuildName() {
        return buildName;
    }

    public String getName() {
        return name;
    }

    public String getMonitorTime() {
        return monitorTime;
    }

    public String getIp() {
        return ip;
    }

    public String getMeterstatus() {
        return meterstatus;
    }

    public String getAddress() {
        return address;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Because the field is named getInterval, its getter is getGetInterval, and getter-based bean
     * tools see the property as getInterval.
     */
    public String getGetInterval() {
        return getInterval;
    }

    public String getMetertype() {
        return metertype;
    }

    public String getMetertypeName() {
        return metertypeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public void setMonitorTime(String monitorTime) {
        this.monitorTime = monitorTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMeterstatus(String meterstatus) {
        this.meterstatus = meterstatus;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setGetInterval(String getInterval) {
        this.getInterval = getInterval;
    }

    public void setMetertype(String metertype) {
        this.metertype = metertype;
    }

    public void setMetertypeName(String metertypeName) {
        this.metertypeName = metertypeName;
    }
}
