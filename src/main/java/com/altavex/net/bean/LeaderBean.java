/*
 * Holds the seven strings a leader-leave form image prints, each through a plain getter and
 * setter, with no checks or formatting.
 */
package com.altavex.net.bean;

/** What a leader-leave form image prints: the leader, position, reason, signature and date, the time range and the kind of leave. */
public class LeaderBean {
    private String name;
    private String pos;
    private String reason;
    private String signName;
    /**
     * signDate is text, so whatever format the caller sets is printed as given.
     */
    private String signDate;
    /**
     * d2d holds the time range as a single string; the class neither splits nor validates it.
     */
    private String d2d;
    /**
     * type is free text, and no list of leave kinds is enforced here.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getD2d() {
        return d2d;
    }

    public void setD2d(String d2d) {
        this.d2d = d2d;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
