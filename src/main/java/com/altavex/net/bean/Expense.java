package com.altavex.net.bean;

import java.io.Serializable;

/** One row of an expense form image: item, amount and note. */
public class Expense implements Serializable {
    private String expense_name;
    private String expense_money;
    private String expense_note;

    public String getExpense_name() {
        return expense_name;
    }

    public String getExpense_money() {
        return expense_money;
    }

    public String getExpense_note() {
        return expense_note;
    }
}
