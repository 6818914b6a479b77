package com.altavex.net.bean;

/** A loan form image's content: who borrows, why and how much. */
public class ApproveBorrow {
    private String person;
    private String reason;
    private String amount;

    public String getPerson() {
        return person;
    }

    public String getReason() {
        return reason;
    }

    public String getAmount() {
        return amount;
    }
}
