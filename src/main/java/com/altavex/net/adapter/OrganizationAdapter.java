/*
 * Binds departments into item_organization rows, showing a check box on each row only when
 * checkable is set. The box mirrors each department's mSelect flag. A tap on the box is passed by
 * position to the hosting ContactsActivity's chooseOrganzation, so the context must be a
 * ContactsActivity for that tap to work. The adapter itself never writes mSelect.
 */
package com.altavex.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.activity.ContactsActivity;
import com.altavex.net.bean.Contact;

import java.util.List;

/**
 * Rows of departments. With checkable set, each row has a check box that chooses the whole
 * department through the host ContactsActivity; tapping the row itself opens the department.
 */
public class OrganizationAdapter extends BaseAdapter {

    private final List<Contact> list;
    private final Context context;
    private final boolean checkable;

    public OrganizationAdapter(List<Contact> list, Context context, boolean checkable) {
        this.list = list;
        this.context = context;
        this.checkable = checkable;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_organization, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.org_item_name)).setText(list.get(position).getName());
        CheckBox check = (CheckBox) convertView.findViewById(R.id.org_item_check);
        // Visibility and checked state are set on every bind, so a recycled row cannot keep
        // another department's state.
        check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        check.setChecked(list.get(position).mSelect);
        // The listener is set even while the box is hidden, and it captures the position at bind
        // time.
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ContactsActivity) context).chooseOrganzation(position);
            }
        });
        return convertView;
    }
}
