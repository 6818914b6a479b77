package com.altavex.net.bean;

/** The approval home's marker: whether something waits for the user. */
public class HomePageStatus {
    private boolean has_tobe_operated;

    public boolean getHas_tobe_operated() {
        return has_tobe_operated;
    }

    public void setHas_tobe_operated(boolean has_tobe_operated) {
        this.has_tobe_operated = has_tobe_operated;
    }
}
