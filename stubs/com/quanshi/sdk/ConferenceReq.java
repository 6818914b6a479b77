// Stands in for the Quanshi TangMeeting SDK's com.quanshi.sdk.ConferenceReq: who joins which
// meeting (pcode, the meeting's password).
package com.quanshi.sdk;

public class ConferenceReq {
    String userId, name, pcode, iconUrl, conferenceId;
    boolean showInvite;

    public ConferenceReq(String userId, String name, String pcode, String iconUrl) {
        this.userId = userId;
        this.name = name;
        this.pcode = pcode;
        this.iconUrl = iconUrl;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
