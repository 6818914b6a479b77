package com.altavex.net.bean;

/** Whether the user may open an item's detail. */
public class CanPermit {
    private boolean can;

    public boolean isCan() {
        return can;
    }

    public void setCan(boolean can) {
        this.can = can;
    }
}
