package com.altavex.net.bean;

import java.util.List;

/** An expense form image's rows. */
public class ExpenseForm {
    private List<Expense> list;

    public List<Expense> getList() {
        return list;
    }
}
