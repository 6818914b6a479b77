/*
 * Reuses the contact rows with pinyin headers on and avatar detail off, and adds a row tap that
 * hands the position to the hosting ContactBaseActivity's choosePerson.
 */
package com.altavex.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altavex.net.activity.ContactBaseActivity;
import com.altavex.net.bean.ContactUserInfo;

import java.util.List;

/** The leader picker's rows, with initials; tapping a row chooses or unchooses the person. */
public class ContactXiaoLingDaoShiAdapter extends ContactAdapter {

    public ContactXiaoLingDaoShiAdapter(List<ContactUserInfo> list, Context context, int from) {
        super(list, context, 1, from, 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent binds the row first. The click listener is then set on whatever row it
        // returned, replacing the one from any earlier bind.
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ContactBaseActivity) context).choosePerson(position);
            }
        });
        return row;
    }
}
