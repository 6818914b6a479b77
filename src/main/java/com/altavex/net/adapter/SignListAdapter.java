/*
 * Shows sign-in records as TextRowAdapter rows: a kind prefix and the address on top, and the user
 * name and sign time below.
 */
package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.Sign;

import java.util.List;

public class SignListAdapter extends TextRowAdapter<Sign> {

    public SignListAdapter(List<Sign> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(Sign item) {
        // Type 3 gets the first prefix, and every other type gets the second.
        return (item.getType() == 3 ? "外勤 " : "考勤 ") + item.getAddress();
    }

    @Override
    protected String sub(Sign item) {
        return item.getU_name() + "  " + item.getSign_time();
    }
}
