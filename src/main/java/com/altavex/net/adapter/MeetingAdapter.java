/*
 * Turns each meeting into a text row through TextRowAdapter: the title on top and, below it, the
 * start time and the place separated by two spaces.
 */
package com.altavex.net.adapter;

import android.content.Context;

import com.altavex.net.bean.Meet;

import java.util.List;

public class MeetingAdapter extends TextRowAdapter<Meet> {

    public MeetingAdapter(Context context, List<Meet> list) {
        super(list, context);
    }

    @Override
    protected String title(Meet item) {
        return item.getTitle();
    }

    @Override
    protected String sub(Meet item) {
        return item.getBegin_time() + "  " + item.getPlace();
    }
}
