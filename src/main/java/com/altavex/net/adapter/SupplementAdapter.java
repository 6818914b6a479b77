package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.Supplement;

import java.util.List;

/** The texts the requester added to a request, with their times. */
public class SupplementAdapter extends TextRowAdapter<Supplement> {

    public SupplementAdapter(List<Supplement> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(Supplement item) {
        return item.getContent();
    }

    @Override
    protected String sub(Supplement item) {
        return item.getCreated_time();
    }
}
